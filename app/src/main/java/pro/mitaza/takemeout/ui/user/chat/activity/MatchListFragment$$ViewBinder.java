/*
 * Fills MatchListFragment's view fields from its inflated layout and connects the three tab-title
 * containers to its tab-switching methods. bind looks up each id under the root view with
 * findRequiredView, casts it to the field's declared type where needed, and gives the three
 * containers debounced click listeners that call showMatchs, showInvitations and showInvites.
 * unbind nulls the same fields again, so bind must run before the fragment touches any of them,
 * and nothing may read them after unbind. The two methods share no state beyond the target's
 * fields.
 */
package pro.mitaza.takemeout.ui.user.chat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

/**
 * The type bound lets one binder serve MatchListFragment and any subclass, because it only writes
 * fields declared on MatchListFragment, all of which must be public or package-visible for these
 * direct assignments.
 */
public class MatchListFragment$$ViewBinder<T extends MatchListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root passed to ButterKnife.bind, and finder resolves every id inside it; the
   * single local view is reused for each lookup, so each assignment must follow its own
   * findRequiredView call.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so binding stops at the first
    // missing view while every field assigned before it stays set; the layout must therefore
    // contain every id bound here.
    view = finder.findRequiredView(source, R.id.tabSendInvitations, "field 'tabSendInvitations'");
    // castView casts to the field's type, and the description text names the field in
    // ButterKnife's error if the cast fails.
    target.tabSendInvitations = finder.castView(view, R.id.tabSendInvitations, "field 'tabSendInvitations'");
    view = finder.findRequiredView(source, R.id.tabChats, "field 'tabChats'");
    target.tabChats = finder.castView(view, R.id.tabChats, "field 'tabChats'");
    view = finder.findRequiredView(source, R.id.tabReceivedInvitations, "field 'tabReceivedInvitations'");
    target.tabReceivedInvitations = finder.castView(view, R.id.tabReceivedInvitations, "field 'tabReceivedInvitations'");
    view = finder.findRequiredView(source, R.id.tvNoChat, "field 'tvNoChat'");
    target.tvNoChat = finder.castView(view, R.id.tvNoChat, "field 'tvNoChat'");
    view = finder.findRequiredView(source, R.id.tvNoReceivedInvitation, "field 'tvNoReceivedInvitation'");
    target.tvNoReceivedInvitation = finder.castView(view, R.id.tvNoReceivedInvitation, "field 'tvNoReceivedInvitation'");
    view = finder.findRequiredView(source, R.id.tvNoSendInvitation, "field 'tvNoSendInvitation'");
    target.tvNoSendInvitation = finder.castView(view, R.id.tvNoSendInvitation, "field 'tvNoSendInvitation'");
    // The empty-state frames, loading frames and GIF views come in triples ordered chats,
    // received, sent, matching the tab positions 0, 1 and 2 that selectTab uses.
    view = finder.findRequiredView(source, R.id.flNoChat, "field 'flNoChat'");
    target.flNoChat = finder.castView(view, R.id.flNoChat, "field 'flNoChat'");
    view = finder.findRequiredView(source, R.id.flNoReceivedInvitation, "field 'flNoReceivedInvitation'");
    target.flNoReceivedInvitation = finder.castView(view, R.id.flNoReceivedInvitation, "field 'flNoReceivedInvitation'");
    view = finder.findRequiredView(source, R.id.flNoSendInvitation, "field 'flNoSendInvitation'");
    target.flNoSendInvitation = finder.castView(view, R.id.flNoSendInvitation, "field 'flNoSendInvitation'");
    view = finder.findRequiredView(source, R.id.flChatsLoadingView, "field 'flChatsLoadingView'");
    target.flChatsLoadingView = finder.castView(view, R.id.flChatsLoadingView, "field 'flChatsLoadingView'");
    view = finder.findRequiredView(source, R.id.flReceivedInvitationLoadingView, "field 'flReceivedInvitationLoadingView'");
    target.flReceivedInvitationLoadingView = finder.castView(view, R.id.flReceivedInvitationLoadingView, "field 'flReceivedInvitationLoadingView'");
    view = finder.findRequiredView(source, R.id.flSendInvitationLoadingView, "field 'flSendInvitationLoadingView'");
    target.flSendInvitationLoadingView = finder.castView(view, R.id.flSendInvitationLoadingView, "field 'flSendInvitationLoadingView'");
    view = finder.findRequiredView(source, R.id.gifChatsImageView, "field 'gifChatsImageView'");
    target.gifChatsImageView = finder.castView(view, R.id.gifChatsImageView, "field 'gifChatsImageView'");
    view = finder.findRequiredView(source, R.id.gifReceivedInvitationImageView, "field 'gifReceivedInvitationImageView'");
    target.gifReceivedInvitationImageView = finder.castView(view, R.id.gifReceivedInvitationImageView, "field 'gifReceivedInvitationImageView'");
    view = finder.findRequiredView(source, R.id.gifSendInvitationImageView, "field 'gifSendInvitationImageView'");
    target.gifSendInvitationImageView = finder.castView(view, R.id.gifSendInvitationImageView, "field 'gifSendInvitationImageView'");
    // The tab strip pieces follow: the outer container, the three title texts, the highlight bars
    // and the counters that selectTab and styleTabInactive restyle on every tab change.
    view = finder.findRequiredView(source, R.id.ll_TabContainer, "field 'll_TabContainer'");
    target.ll_TabContainer = finder.castView(view, R.id.ll_TabContainer, "field 'll_TabContainer'");
    view = finder.findRequiredView(source, R.id.tv_TabChats, "field 'tv_TabChats'");
    target.tv_TabChats = finder.castView(view, R.id.tv_TabChats, "field 'tv_TabChats'");
    view = finder.findRequiredView(source, R.id.tv_TabReceivedInvitations, "field 'tv_TabReceivedInvitations'");
    target.tv_TabReceivedInvitations = finder.castView(view, R.id.tv_TabReceivedInvitations, "field 'tv_TabReceivedInvitations'");
    view = finder.findRequiredView(source, R.id.tv_TabSendInvitation, "field 'tv_TabSendInvitation'");
    target.tv_TabSendInvitation = finder.castView(view, R.id.tv_TabSendInvitation, "field 'tv_TabSendInvitation'");
    view = finder.findRequiredView(source, R.id.selectedView_TabChats, "field 'selectedView_TabChats'");
    // The selectedView fields are declared as plain View, so they are assigned without a cast.
    target.selectedView_TabChats = view;
    view = finder.findRequiredView(source, R.id.selectedView_TabReceivedInvitations, "field 'selectedView_TabReceivedInvitations'");
    target.selectedView_TabReceivedInvitations = view;
    view = finder.findRequiredView(source, R.id.selectedView_TabSendInvitations, "field 'selectedView_TabSendInvitations'");
    target.selectedView_TabSendInvitations = view;
    // Each counter is bound here so initViews can size it from the measured title height before
    // selectTab sets its text and visibility.
    view = finder.findRequiredView(source, R.id.tvActivityCounter_TabChats, "field 'tvActivityCounter_TabChats'");
    target.tvActivityCounter_TabChats = finder.castView(view, R.id.tvActivityCounter_TabChats, "field 'tvActivityCounter_TabChats'");
    view = finder.findRequiredView(source, R.id.tvActivityCounter_TabInvitations, "field 'tvActivityCounter_TabInvitations'");
    target.tvActivityCounter_TabInvitations = finder.castView(view, R.id.tvActivityCounter_TabInvitations, "field 'tvActivityCounter_TabInvitations'");
    view = finder.findRequiredView(source, R.id.tvActivityCounter_TabYourInvites, "field 'tvActivityCounter_TabYourInvites'");
    target.tvActivityCounter_TabYourInvites = finder.castView(view, R.id.tvActivityCounter_TabYourInvites, "field 'tvActivityCounter_TabYourInvites'");
    // These containers are both bound fields and click targets, so the description names the
    // handler method as well.
    view = finder.findRequiredView(source, R.id.ll_TabMatchTitleTvContainer, "field 'll_TabMatchTitleTvContainer' and method 'showMatchs'");
    target.ll_TabMatchTitleTvContainer = finder.castView(view, R.id.ll_TabMatchTitleTvContainer, "field 'll_TabMatchTitleTvContainer'");
    // With DebouncingOnClickListener, a second click posted before the next frame is ignored, so a
    // double tap selects the tab only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // doClick ignores the clicked view; this container always selects tab 0, because showMatchs
      // calls selectTab(0) on the bound fragment.
      @Override public void doClick(View clicked) {
        target.showMatchs();
      }
    });
    // Same pattern as the chats container: the field is assigned first, then the listener on the
    // same view calls showInvitations, which selects tab 1.
    view = finder.findRequiredView(source, R.id.ll_TabInvitationTitleTvContainer, "field 'll_TabInvitationTitleTvContainer' and method 'showInvitations'");
    target.ll_TabInvitationTitleTvContainer = finder.castView(view, R.id.ll_TabInvitationTitleTvContainer, "field 'll_TabInvitationTitleTvContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      // target is captured as final, so the listener keeps calling the fragment instance passed to
      // this bind call.
      @Override public void doClick(View clicked) {
        target.showInvitations();
      }
    });
    // The last container selects tab 2 through showInvites; its counter text is fixed at "0" by
    // updateCounters but restyled by selectTab.
    view = finder.findRequiredView(source, R.id.ll_TabYourInvitesTitleTvContainer, "field 'll_TabYourInvitesTitleTvContainer' and method 'showInvites'");
    target.ll_TabYourInvitesTitleTvContainer = finder.castView(view, R.id.ll_TabYourInvitesTitleTvContainer, "field 'll_TabYourInvitesTitleTvContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.showInvites();
      }
    });
  }

  /**
   * Nulls every view field set in bind. The recyclers, adapters and receiver are not touched here;
   * releaseResources handles those. Fragment methods that use these fields must not run after
   * unbinding.
   */
  @Override public void unbind(T target) {
    // Fields are nulled in the order they were bound, one assignment each, so a field added to
    // bind needs a matching line here.
    target.tabSendInvitations = null;
    target.tabChats = null;
    target.tabReceivedInvitations = null;
    target.tvNoChat = null;
    target.tvNoReceivedInvitation = null;
    target.tvNoSendInvitation = null;
    target.flNoChat = null;
    target.flNoReceivedInvitation = null;
    target.flNoSendInvitation = null;
    target.flChatsLoadingView = null;
    target.flReceivedInvitationLoadingView = null;
    target.flSendInvitationLoadingView = null;
    target.gifChatsImageView = null;
    target.gifReceivedInvitationImageView = null;
    target.gifSendInvitationImageView = null;
    target.ll_TabContainer = null;
    target.tv_TabChats = null;
    target.tv_TabReceivedInvitations = null;
    target.tv_TabSendInvitation = null;
    // The three highlight bars are plain View fields and are cleared the same way as the cast
    // ones.
    target.selectedView_TabChats = null;
    target.selectedView_TabReceivedInvitations = null;
    target.selectedView_TabSendInvitations = null;
    target.tvActivityCounter_TabChats = null;
    target.tvActivityCounter_TabInvitations = null;
    target.tvActivityCounter_TabYourInvites = null;
    // Nulling the three containers drops only the fragment's references; the click listeners set
    // in bind stay on the views themselves.
    target.ll_TabMatchTitleTvContainer = null;
    target.ll_TabInvitationTitleTvContainer = null;
    target.ll_TabYourInvitesTitleTvContainer = null;
  }
}
