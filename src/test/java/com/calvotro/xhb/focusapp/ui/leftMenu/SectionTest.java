/*
 * Robolectric tests that drive the columns tab, the side menu and the list screens they start,
 * running against the backend held by AppTest and asserting on shown texts, started intents and
 * backend rows. The private helpers chain together: open builds the activity an intent names, show
 * opens it and waits for a text, and tap clicks a list row and returns the intent it started,
 * which can go straight back into show. Tests that swap an endpoint, the proxy port or the current
 * user undo the change before they end.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Api;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The columns tab and the side menu's sections. */
public class SectionTest extends AppTest {

    /**
     * Loads the class named by the intent's component and runs it through setup and visible, so
     * the screen is created, resumed and has a window whose views can be searched. The intent must
     * name a component: for an implicit one getComponent is null and this throws, and asSubclass
     * throws for a class that is not an Activity.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Opens the screen, waits until it shows the text, and returns it. */
    private static Activity show(Intent intent, String text) throws Exception {
        Activity activity = open(intent);
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
        return activity;
    }

    /** Taps the list's row that shows the text, and returns the screen it starts. */
    private static Intent tap(Activity activity, String text) {
        ListView list = list(activity);
        // Only the rows that are currently laid out are searched, so a row scrolled out of view
        // ends in the AssertionError below. Child index i maps to adapter position
        // getFirstVisiblePosition() + i.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // some lists listen for item clicks, others for clicks on the row
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                list.getChildAt(i).performClick();
                // The first matching row wins, so when two rows show the same text the upper one
                // is tapped.
                return waitForStarted(activity);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void columnsTabAndSideMenuOpenEachSection() throws Exception {
        // Each section is started from the same columns screen, so every click's started intent is
        // read from columns, not from the screen that was opened last.
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.columnTab).performClick();
        Activity columns = open(waitForStarted(main));
        // The tiles are searched in the columns screen's window, while the side menu's buttons are
        // looked up inside a LeftMenuLayout built here on that activity.
        View tiles = columns.getWindow().getDecorView(), menu = new LeftMenuLayout(columns);
        // Triples of the view to search, the button id to click and the text the started screen
        // must come to show; the loop below steps through them 3 at a time.
        Object[] sections = {
                tiles, R.id.videoBtn, "城市公园春季开放时间调整|作者老李|2026-12-01 08:00|",
                tiles, R.id.articleBtn, "一季度消费数据出炉|作者老李|阅读 |103|",
                tiles, R.id.chartBtn, "小微企业贷款利率下调||晨光日报|106|",
                tiles, R.id.customerBtn, "作者老李|专栏作者|关注|要闻简报20|",
                tiles, R.id.picBtn, "开源软件大会在京举行|作者老李|",
                tiles, R.id.hotBtn, "本周热门|本月热门|小微企业贷款利率下调|",
                tiles, R.id.methodBtn, "入门指南|进阶技巧|",
                tiles, R.id.rankListBtn, "小微企业贷款利率下调|",
                tiles, R.id.translateBtn, "作者老李|",
                tiles, R.id.columnBtn, "城市观察|记录城市的变化|财经评论|读懂经济|",
                tiles, R.id.featureBtn, "科技前沿|",
                menu, R.id.mediuBtn, "媒体合作|晨光日报|最近更新|进阶技巧十则|",
                menu, R.id.aboutUsBtn, "关于我们|联系我们|"};
        for (int i = 0; i < sections.length; i += 3) {
            ((View) sections[i]).findViewById((Integer) sections[i + 1]).performClick();
            show(waitForStarted(columns), (String) sections[i + 2]);
        }
    }

    @Test
    public void rankingListsPagesOnAndOpensAnArticle() throws Exception {
        // The proxy port is set to 1 so that the first page load fails and the load-failure view
        // appears; the saved value is restored before the retry.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        Activity ranking = open(new Intent(MyApplication.getInstance(), RankingActivity.class));
        View fail = ranking.findViewById(R.id.view_load_fail);
        waitFor(fail::isShown);
        System.setProperty("https.proxyPort", port);
        // Tapping the failure view retries the load, which now reaches the backend and fills the
        // list.
        fail.performClick();
        ListView list = list(ranking);
        // The first page holds 20 rows and one load-more brings the list to 28, so the second page
        // adds 8.
        waitFor(() -> rows(list) == 20 && list.isShown());
        ((RankingActivity) ranking).onLoadMore();
        waitFor(() -> rows(list) == 28);
        assertEquals("6", tap(ranking, "小微企业贷款利率下调").getStringExtra("news_id"));
    }

    @Test
    public void listsLoadMoreAgainAfterAPageTheServerTurnsDown() throws Exception {
        // Pairs of a list screen and the backend path its load-more requests go to; the loop steps
        // by 2.
        Object[] lists = {FeatureActivity.class, "special/list", ColumnActivity.class, "special/list",
                RankingActivity.class, "category/otherAritcle", TranslatorActivity.class, "category/otherAritcle",
                RecommendedActivity.class, "category/otherAritcle", PersonActivity.class, "category/otherAritcle",
                LongArticleActivity.class, "category/otherAritcle", FriendsActivity.class, "category/otherAritcle",
                VideoActivity.class, "category/media", PicActivity.class, "category/media",
                GameActivity.class, "activity/list", AboutActivity.class, "article/aboutUs"};
        for (int i = 0; i < lists.length; i += 2) {
            Activity activity = open(new Intent(MyApplication.getInstance(), (Class<?>) lists[i]));
            waitFor(() -> list(activity).isShown());
            // A one-element array lets the lambdas below count the refused requests.
            int[] asked = {0};
            // backend.api returns the endpoint it replaces, and the finally block puts it back so
            // later lists and tests get real pages again.
            Backend.Endpoint real = backend.api((String) lists[i + 1], r -> Api.fail("系统繁忙" + ++asked[0]));
            try {
                // Each poll asks for one more page. The wait only ends once the failing endpoint
                // has been asked twice, which shows that a refused page does not stop the list
                // from loading more.
                waitFor(() -> {
                    ((XListView.IXListViewListener) activity).onLoadMore();
                    return asked[0] >= 2;
                });
            } finally {
                backend.api((String) lists[i + 1], real);
            }
        }
    }

    @Test
    public void methodOpensItsArticles() throws Exception {
        Activity methods = show(new Intent(MyApplication.getInstance(), MethodActivity.class), "进阶技巧|");
        // The tapped method opens a screen titled with it whose list holds one article, and
        // tapping that article starts a detail with news_id 201.
        Activity detail = show(tap(methods, "入门指南"), "新手入门第一步|");
        assertEquals("入门指南", text(detail, R.id.titleTxt));
        assertEquals(1, rows(list(detail)));
        assertEquals("201", tap(detail, "新手入门第一步").getStringExtra("news_id"));
    }

    @Test
    public void aboutOpensItsPage() throws Exception {
        Activity about = show(new Intent(MyApplication.getInstance(), AboutActivity.class), "联系我们|");
        Activity page = show(tap(about, "联系我们"), "联系我们|");
        WebView web = page.findViewById(R.id.stationadvertising_wbcontent);
        // The page's content reaches the WebView through loadDataWithBaseURL, so the check polls
        // until that call has happened and then looks for the address in its data.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("contact@example.com"));
    }

    @Test
    public void followAnAuthorFromTheRecommendedList() throws Exception {
        // The same intent is opened three times: logged out, logged in, and again after following.
        Intent intent = new Intent(MyApplication.getInstance(), RecommendedActivity.class);
        Activity recommended = show(intent, "关注|");
        recommended.findViewById(R.id.followBtn).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(recommended).getComponent().getClassName());

        // The reader's row from the backend store is turned into a User and made current, so the
        // follow request is sent for that reader.
        JsonObject reader = backend.store.userByToken("token-reader");
        MyApplication.getInstance().setUser(JsonUtil.toBean(reader.toString(), User.class));
        recommended = show(intent, "关注|");
        recommended.findViewById(R.id.followBtn).performClick();
        waitFor(() -> backend.store.table("follows").size() == 1);
        // The stored follow links user 1 to author 2.
        assertEquals("{\"uid\":\"1\",\"yid\":\"2\"}", backend.store.table("follows").get(0).toString());
        // A fresh screen shows 取消关注 for the followed author; clicking it deletes the row and the
        // button returns to 关注.
        Activity again = show(intent, "取消关注|");
        again.findViewById(R.id.followBtn).performClick();
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("|关注|"));
        assertEquals(0, backend.store.table("follows").size());
        // The user is cleared so later tests start logged out.
        MyApplication.getInstance().setUser(null);
    }

    @Test
    public void columnsShowTwoCardsARow() throws Exception {
        // a square picture is cropped to itself: the loader's cached one stays usable
        File square = new File(MyApplication.getInstance().getCacheDir(), "square.png");
        // Every specials row is pointed at the same 8 x 8 file before the screen loads, so all
        // cards share one picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", square);
        for (JsonElement column : backend.store.table("specials")) {
            column.getAsJsonObject().addProperty("file", Uri.fromFile(square).toString());
        }
        Activity columns = show(new Intent(MyApplication.getInstance(), ColumnActivity.class), "财经评论|");
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Once the picture is in the loader's memory cache, idling the main looper runs the
        // pending UI work; no cached bitmap may have been recycled by then.
        waitFor(() -> cache.keys().stream().anyMatch(key -> key.contains("square.png")));
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : cache.keys()) {
            assertFalse(cache.get(key).isRecycled());
        }
        // A laid-out first row has non-zero height; its right card opens the column detail for id
        // 3.
        assertTrue(columns.findViewById(R.id.layout1).getHeight() > 0);
        columns.findViewById(R.id.rightLayout).performClick();
        Intent detail = waitForStarted(columns);
        assertEquals(ColumnDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
    }

    @Test
    public void mediaListShowsEachSourcesRecentArticles() throws Exception {
        // A source user with no articles, so the list must also show a source that has nothing
        // recent.
        JsonObject quiet = new JsonObject();
        quiet.addProperty("id", "9");
        quiet.addProperty("nickname", "暮色晚报");
        quiet.addProperty("source", 1);
        backend.store.table("users").add(quiet);
        Activity friends = show(new Intent(MyApplication.getInstance(), FriendsActivity.class), "暮色晚报|");
        ViewGroup updates = friends.findViewById(R.id.listView1);
        // One row per source: the first lists its recent article titles after its name, the second
        // shows only its name.
        waitFor(() -> updates.getChildCount() == 2);
        assertEquals("晨光日报|最近更新|进阶技巧十则|新手入门第一步|小微企业贷款利率下调|", texts(updates.getChildAt(0)));
        assertEquals("暮色晚报|", texts(updates.getChildAt(1)));
        // Tapping a source's name opens its article list with the type extra set to source.
        updates.getChildAt(0).findViewById(R.id.nameLayout).performClick();
        Intent author = waitForStarted(friends);
        assertEquals(AuthorArticleActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("source", author.getStringExtra("type"));
    }
}
