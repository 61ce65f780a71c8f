package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

import pro.mitaza.takemeout.common.networking.model.ModelKeeper;

public class BaseModel {

    @SerializedName("status")
    String status;

    /**
     * Carried across parcels only. Transient, so Gson leaves it out and the subclasses that map
     * their own field to "message" still parse.
     */
    transient String message;

    public String getStatus() {
        return status;
    }

    /**
     * Parses the status text as an integer. Null or non-numeric text becomes 500, for example "OK"
     * or " 200" with a leading space.
     */
    public int getStatusCode() {
        int code;
        try {
            code = Integer.parseInt(getStatus());
        } catch (NumberFormatException e) {
            code = 500;
        }
        return code;
    }

    /**
     * Stores this model through ModelKeeper on every call, whatever the result. Only 200, 201 and
     * 205 count as success, so "204" gives false.
     */
    public boolean isSuccess() {
        ModelKeeper.store(this);
        int code;
        try {
            code = Integer.parseInt(getStatus());
        } catch (NumberFormatException e) {
            code = 500;
        }
        return code == 200 || code == 201 || code == 205;
    }

}
