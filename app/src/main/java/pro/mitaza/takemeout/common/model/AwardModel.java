package pro.mitaza.takemeout.common.model;

/**
 * One page of the award, help and what's new pagers: a title, an image resource and a
 * description.
 */
public class AwardModel {

    private String title;
    private int imageResId;
    private String description;

    public AwardModel(String title, int imageResId, String description) {
        this.title = title;
        this.imageResId = imageResId;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getDescription() {
        return description;
    }
}
