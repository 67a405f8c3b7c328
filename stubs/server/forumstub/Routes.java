// Stand-in for the forum server (which cannot be had here): its route table. Each call is one
// line, in its area's block below, with its handler in that area's own file. Routing is on the
// path alone: the app names the same path under several hosts (Call.host tells them apart where
// it matters). A path ending in "/" takes every path under it.
package forumstub;

import java.util.HashMap;
import java.util.Map;

final class Routes {
    interface Handler {
        /** A JSON answer (maps, lists, strings, numbers), a Call.File, or null for "not found". */
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    private static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    static {
        // images and files the server hands out
        on("/data/", Media::data);

        // accounts
        on("/login", Accounts::login);
        on("/check/verify", Accounts::verify);
        on("/check/mobile-code", Accounts::mobileCode);
        on("/register", Accounts::register);
        on("/password/repass", Accounts::repass);

        // feeds
        on("/home", Feeds::home);
        on("/index-tag", Feeds::byTag);
        on("/index-myfollow", Feeds::followed);
        on("/forum/per-in-posts", Feeds::tookPartIn);
        on("/version", Feeds::version);
        on("/Android/", Feeds::apk);

        // post detail
        on("/forum/details", PostDetail::details);
        on("/forum/reply-replys", PostDetail::replyReplys);
        on("/manager/forum/reply", PostDetail::reply);
        on("/manager/forum/praise-subject", PostDetail::praiseSubject);
        on("/manager/forum/praise-reply", PostDetail::praiseReply);
        on("/manager/forum/collect-subject", PostDetail::collect);
        on("/manager/forum/del-col-subject", PostDetail::uncollect);
        on("/forum/down-file", PostDetail::downFile);
        on("/forum/invite", PostDetail::invitees);
        on("/manager/forum/invite-ask", PostDetail::inviteAsk);
        on("/check/share-count", PostDetail::shareCount);
        on("/manager/forum/vote-opinion", PostDetail::voteOpinion);
        on("/manager/forum/vote-user", PostDetail::voteUser);

        // themes
        on("/manager/forum/follow-forum", Themes::follow);
        on("/manager/forum/no-follow-forum", Themes::unfollow);
        on("/category_lists", Themes::categoryLists);
        on("/category", Themes::subCategories);
        on("/forum/sec-category", Themes::subCategories);
        on("/forum/rostrum", Themes::rostrum);
        on("/forum/list", Themes::posts);
        on("/forum_myfollow", Themes::myFollow);
        on("/index_hot_forum", Themes::hot);
        on("/forum/per-follow-sub", Themes::followedThemes);
        on("/forum_recommend", Themes::recommend);
        on("/forum/personal", Themes::mine);
        on("/forum/forum-iscreate", Themes::mayCreate);
        on("/forum/forum-create", Themes::create);
        on("/manager/forum/bar-desc-edit", Themes::editDetails);
        on("/manager/forum/delete-forum", Themes::delete);
        on("/manager/forum/category", Themes::applyCategory);

        // composing
        on("/forum/subject-create/", Compose::create);
        on("/forum/subject-edit/", Compose::edit);

        // my posts and replies
        on("/forum/per-posts", Mine::posts);
        on("/forum/delete-subject", Mine::deletePost);
        on("/forum/per-col-posts", Mine::collected);
        on("/forum/per-reply", Mine::written);
        on("/forum/per-receive-reply", Mine::received);

        // messages and invitations
        on("/forum/per-notice", Messages::inner);
        on("/forum/per-notice-detail", Messages::innerDetail);
        on("/manager/forum/del-notice", Messages::deleteInner);
        on("/manager/forum/bar-system-msg", Messages::system);
        on("/manager/forum/bar-system-detail", Messages::systemDetail);
        on("/manager/forum/bar-system-msg-del", Messages::deleteSystem);
        on("/forum/per-receive-invite", Messages::received);
        on("/forum/per-send-invite", Messages::sent);
        on("/forum/delete-invite", Messages::deleteInvitation);

        // search
        on("/forum/search-subject", Search::posts);
        on("/forum/search-forum", Search::themes);
        on("/forum/search-file", Search::files);

        // money
        on("/forum/per-bank-info", Money::bankInfo);
        on("/manager/forum/per-bank-info", Money::saveBankInfo);
        on("/manager/forum/cash-apply", Money::apply);
        on("/manager/forum/cash-log", Money::log);

        // profile
        on("/manager", Profile::manager);
        on("/manager/basic/jpush", Profile::jpush);
        on("/manager/basic/info", Profile::nickname);
        on("/manager/basic/reset", Profile::password);
        on("/manager/basic/upload", Profile::portrait);
        on("/data/portrait/", Profile::uploaded);
        on("/manager/basic/info-mobile", Profile::bindMobile);
        on("/recommend", Profile::feedback);

        // oauth (WeChat's sign-in server, and the forum's sign-in through QQ, Weibo or WeChat)
        on("/sns/oauth2/access_token", OAuth::accessToken);
        on("/sns/userinfo", OAuth::userInfo);
        on("/otherlogin", OAuth::otherLogin);
    }

    /** The handler of a path: its own, else that of the longest "/"-ended path above it. */
    static Handler find(String path) {
        for (String p = path; ; p = p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1)) {
            Handler handler = ROUTES.get(p);
            if (handler != null || p.length() <= 1) {
                return handler;
            }
        }
    }
}
