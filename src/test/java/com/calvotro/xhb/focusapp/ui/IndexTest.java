/*
 * Tests the home screen and its parts against the backend. openHome goes from the main screen to
 * IndexActivity and waits for the category tabs. Tests then reach each tab's fragment view through
 * the pager adapter and read list texts with AppTest.texts. settle stands in for waitFor where
 * pages, delayed posts or layout must run, since each of its rounds moves the looper clock
 * further. The later tests build adapters and views directly to check how rows rebind.
 */
package com.calvotro.xhb.focusapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Category;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.SearchResult;
import com.calvotro.xhb.focusapp.ui.main.SearchAdapter;
import com.calvotro.xhb.focusapp.ui.main.SearchResultActivity;
import com.calvotro.xhb.focusapp.ui.main.TabPageIndicatorAdapter;
import com.calvotro.xhb.focusapp.ui.main.TwoColumnNewsAdapter;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.view.BannerLayout;
import com.calvotro.xhb.focusapp.view.ItemBigView;
import com.calvotro.xhb.focusapp.view.listView.XListView;
import com.calvotro.xhb.focusapp.view.listView.XListViewFooter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexTest extends AppTest {

    /** Waits as waitFor does, letting delayed posts and layout passes run too. */
    private static void settle(BooleanSupplier condition) {
        // Each round idles 300 ms of looper time on top of waitFor's own 50 ms. The 20-second real
        // limit therefore covers far more looper time, which scrolling lists and paging need.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /** The home tab opened from the main screen, with its category tabs loaded. */
    private IndexActivity openHome() {
        // MainActivity is built through its controller so it can be destroyed once it has started
        // the home intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.indexBtn).performClick();
        Intent intent = waitForStarted(main.get());
        main.destroy();
        IndexActivity home = open(IndexActivity.class, intent);
        // Four tabs is the number of categories the backend serves, so the wait ends once all of
        // them are built.
        settle(() -> tabs(home).getChildCount() == 4);
        return home;
    }

    private static ViewGroup tabs(IndexActivity home) {
        return home.findViewById(R.id.tabLayout);
    }

    private static View page(IndexActivity home, int position) {
        // The page's view exists only after the fragment has been created, so callers wait for the
        // page before using it.
        return ((TabPageIndicatorAdapter) home.getViewPager().getAdapter()).getItem(position).getView();
    }

    private static XListView list(IndexActivity home, int position) {
        return page(home, position).findViewById(R.id.xListView1);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth first and tests a view before its children. It returns the first visible
        // view of the type, or null if there is none.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsACategoryPagesOnAndOpensAnArticle() {
        IndexActivity home = openHome();
        // Tabs in their server order, each followed by a bar.
        assertEquals("精选|要闻|科技|财经|", texts(tabs(home)));
        // Page 0, the choice list, includes a topic row next to the article titles.
        settle(() -> texts(list(home, 0)).contains("城市公园春季开放时间调整|专题|城市更新专题|"));

        tabs(home).getChildAt(1).performClick();
        XListView news = list(home, 1);
        settle(() -> texts(news).contains("城市公园春季开放时间调整|") && texts(news).contains("新品上市|"));
        // Selecting the second-to-last entry scrolls to the end so the footer is laid out. The
        // first page reaches 要闻简报18, and 要闻简报19 may appear only after the footer is clicked to
        // load more.
        news.setSelection(news.getCount() - 2);
        settle(() -> first(news, XListViewFooter.class) != null && texts(news).contains("要闻简报18|"));
        assertTrue(!texts(news).contains("要闻简报19|"));
        first(news, XListViewFooter.class).performClick();
        settle(() -> texts(news).contains("要闻简报19|"));

        // Back at the top, the big item shows the first article, and clicking it opens the detail
        // screen with news_id 1.
        news.setSelection(0);
        settle(() -> first(news, ItemBigView.class) != null);
        first(news, ItemBigView.class).performClick();
        Intent detail = waitForStarted(home);
        assertEquals("1", detail.getStringExtra("news_id"));
    }

    @Test
    public void cachedNewsShowWhileTheServerIsDown() {
        IndexActivity home = openHome();
        // Opens the database the app writes to, with the same name and version. The wait ends when
        // 20 rows marked fromIndex 1 are saved, the first page of the 要闻 tab.
        DbUtils db = DbUtils.create(home, "xUtils.db", 5, null);
        settle(() -> {
            try {
                return db.findAll(Selector.from(News.class).where("fromIndex", "=", 1)).size() == 20;
            } catch (Exception e) {
                return false;
            }
        });

        IndexActivity again = openHome();
        // HTTPS is blocked only after the second home has loaded its tabs, so only the article
        // requests go to the blocked port.
        System.setProperty("https.proxyPort", "1");
        settle(() -> texts(list(again, 1)).contains("城市公园春季开放时间调整|"));
        tabs(again).getChildAt(1).performClick();
        // After the tab is clicked the load fails, yet the cached articles stay in the list.
        settle(() -> page(again, 1).findViewById(R.id.view_load_fail).isShown());
        assertTrue(texts(list(again, 1)).contains("城市公园春季开放时间调整|"));
    }

    @Test
    public void searchFromTheSideMenu() {
        IndexActivity home = openHome();
        home.findViewById(R.id.menuBtn).performClick();
        ViewGroup keywords = home.findViewById(R.id.flowLayout1);
        // The side menu's hot keywords come from the server, each tag a TextView.
        settle(() -> texts(keywords).equals("芯片|消费|图书馆|开源|"));
        keywords.getChildAt(0).performClick();
        Intent intent = waitForStarted(home);

        SearchResultActivity result = open(SearchResultActivity.class, intent);
        XListView list = result.findViewById(R.id.xListView1);
        settle(() -> texts(list).contains("新一代手机芯片发布|"));
        assertTrue(texts(list).contains("科技|"));
        assertEquals(1, rows(list));
        // performItemClick counts headers, so getHeaderViewsCount() is the first data row, the
        // only result, which is article 2.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("2", waitForStarted(result).getStringExtra("news_id"));

        EditText edit = home.findViewById(R.id.searchEdt);
        // A keyword of blanks is rejected. getNextStartedActivity is null because waitForStarted
        // already took the search intent.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void leavingHomeWhileTheCacheIsReadDoesNotCrash() {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads are recorded instead of ending the run. The old handler is
        // put back before the assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        BooleanSupplier reading = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("LoadLocalDataThread"));
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "xUtils.db", 5, null);
        // Home is built and destroyed while this thread holds the monitor of the database helper.
        // settle(reading) ensures the local-data thread has started before destroy, and the later
        // wait needs it to end. A crash from that thread shows up in crash[0].
        synchronized (db) {
            ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
            settle(reading);
            home.destroy();
        }
        waitFor(() -> !reading.getAsBoolean());
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
    }

    @Test
    public void choiceRowOpensOnAReleaseAfterARebind() {
        IndexActivity home = openHome();
        XListView choice = list(home, 0);
        settle(() -> texts(choice).contains("城市公园春季开放时间调整|"));
        // A lone ACTION_UP, with no DOWN before it, goes to a row view just bound by the adapter.
        // The release by itself must open the article.
        row(choice, 0).findViewById(R.id.item_choice_rl)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(waitForStarted(home).hasExtra("news_id"));
    }

    @Test
    public void bigNewsTakesAWholeRowOfTheTwoColumns() {
        TwoColumnNewsAdapter adapter = new TwoColumnNewsAdapter(RuntimeEnvironment.getApplication());
        TypeToken<List<News>> type = new TypeToken<List<News>>() {
        };
        // Two batches, A, B (big), C and then D (big), give 4 rows: a big item takes a row of its
        // own.
        adapter.addAll(JsonUtil.toBeanList("[{'title':'A'},{'title':'B','isBig':1},{'title':'C'}]", type));
        adapter.addAll(JsonUtil.toBeanList("[{'title':'D','isBig':1}]", type));
        assertEquals(4, adapter.getCount());
        // A stands alone in row 0 because the big B after it cannot share the row; the second cell
        // is INVISIBLE, so it still holds its space.
        assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.ll2).getVisibility());
        View big = adapter.getView(1, null, null);
        // Row 1 is B on its own: the first cell is GONE and the title sits in the big layout's
        // field.
        assertEquals(View.GONE, big.findViewById(R.id.ll1).getVisibility());
        assertEquals("B", text(big, R.id.item_news_normal_titleTxt0));
        // C is in row 2, and D, from the second batch, gets row 3 as a big item.
        assertEquals("C", text(adapter.getView(2, null, null), R.id.titleTxt1));
        assertEquals("D", text(adapter.getView(3, null, null), R.id.item_news_normal_titleTxt0));
    }

    @Test
    public void searchRowWithoutPictureClearsTheRecycledOne() {
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication());
        adapter.add(JsonUtil.toBean("{'title':'无图'}", SearchResult.class));
        // The row is bound once and an image is put on it. Binding again with that row as the view
        // to reuse must clear the image, since the result has no picture.
        View row = adapter.getView(0, null, null);
        ImageView image = row.findViewById(R.id.image);
        image.setImageResource(R.drawable.arrow_down);
        adapter.getView(0, row, null);
        assertNull(image.getDrawable());
    }

    @Test
    public void changedCategoriesGetTheirOwnPages() {
        IndexActivity home = openHome();
        TabPageIndicatorAdapter adapter = (TabPageIndicatorAdapter) home.getViewPager().getAdapter();
        // The new list keeps 精选 and replaces 要闻 with 财经 (id 3). Position 1 must then hold a
        // fragment for id 3 that is added to the activity, not the old page.
        adapter.setData(JsonUtil.toBeanList("[{'id':'0','name':'精选'},{'id':'3','name':'财经'}]",
                new TypeToken<List<Category>>() {
                }));
        adapter.notifyDataSetChanged();
        // One settle round lets the pager apply the change before position 1 is read.
        settle(() -> true);
        Fragment page = adapter.getItem(1);
        assertEquals(3, page.getArguments().getInt("id"));
        assertTrue(page.isAdded());
    }

    @Test
    public void bigItemBoundAfterAnAdShowsItsSourceAndClicks() {
        ItemBigView item = new ItemBigView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        News news = new News();
        news.setType("ad");
        // Bound first as an ad and then, on the same view, as ordinary news. The source and
        // click-count views must be VISIBLE after the second binding, whatever the ad binding set.
        item.setData(news, 300, false);
        news.setType("1");
        item.setData(news, 300, false);
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_news_normal_from0).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_news_normal_clickCount0).getVisibility());
    }

    @Test
    public void bannerOfTwoPicturesShowsAPictureOnEachTurn() {
        // visible() attaches the window, so the pager is laid out and its pages get positions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        BannerLayout banner = new BannerLayout(activity);
        activity.setContentView(banner);
        banner.setData(Arrays.asList(new HeadPic(), new HeadPic()));
        ViewPager pager = banner.findViewById(R.id.viewPager1);
        for (int turn = 0; turn < 3; turn++) {
            // Each turn waits until some page's left edge equals the pager's scroll position, so a
            // page fills the view. Three turns over only two pictures move the pager past the
            // second picture, and a page must still be there.
            settle(() -> {
                boolean shown = false;
                for (int i = 0; i < pager.getChildCount(); i++) {
                    shown |= pager.getChildAt(i).getLeft() == pager.getScrollX();
                }
                return shown;
            });
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
    }
}
