/*
 * Tests pickers and views outside the home page with Robolectric and the local web server: the
 * lottery time and virtual prize pickers built directly as views, the type list activities and
 * their result intents, SelectClassificationView's server update and its EventBus event, and
 * GamePKExplain's web page. The selected list collects callback and event payloads as Object
 * arrays in the order they arrive, and the tests assert on them by index. laidOut forces a measure
 * and layout so RecyclerView rows exist before a test reads or clicks them.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RoomEndpoints;
import standin.Session;
import standin.WebServer;
import tv.panda.live.biz.welfare.bean.VirtualPrizeBean;
import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.event.TypeChangedEvent;
import tv.panda.live.panda.gamepk.view.GamePKExplain;
import tv.panda.live.panda.prepare.AllTypeListActivity;
import tv.panda.live.panda.prepare.TypeListActivity;
import tv.panda.live.panda.view.home.SelectClassificationView;
import tv.panda.live.panda.welfare.view.WelfareTime;
import tv.panda.live.panda.welfare.view.WelfareVirtualPrize;

/** P21, P22, P27, P32: the live type lists, the classification label, the game PK rules and the lottery pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries from every callback and event in a test share one list, so the second picker's
     * choice sits at index 1.
     */
    private final List<Object[]> selected = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
    }

    /** Lays a list out so that its rows exist. */
    private static RecyclerView laidOut(RecyclerView list) {
        // The exact size is applied on every call, so calling again after a click rebinds rows to
        // show the adapter's new state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // row counts laid-out children, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) laidOut(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void lotteryPickersReportTheChoice() {
        WelfareTime time = new WelfareTime(app);
        time.setCallback((view, bean) -> selected.add(new Object[]{view, bean}));
        RecyclerView times = time.findViewById(R.id.rv_welfare_public_list);
        // 60 minutes is chosen at first
        assertEquals(View.VISIBLE, laidOut(times).getChildAt(3).findViewById(R.id.iv_welfare_public_selected).getVisibility());
        times.getChildAt(4).performClick();
        WelfarePublicBean two = (WelfarePublicBean) selected.get(0)[1];
        assertEquals("mTimeView", selected.get(0)[0]);
        assertEquals("2小时", two.name);
        assertEquals(7200, two.seconds);
        // A second layout rebinds the rows so the selection mark moves: visible on row 4,
        // invisible on row 3.
        laidOut(times);
        assertEquals(View.VISIBLE, times.getChildAt(4).findViewById(R.id.iv_welfare_public_selected).getVisibility());
        assertEquals(View.INVISIBLE, times.getChildAt(3).findViewById(R.id.iv_welfare_public_selected).getVisibility());

        WelfareVirtualPrize prizes = new WelfareVirtualPrize(app);
        prizes.setCallback((view, bean) -> selected.add(new Object[]{view, bean}));
        boolean[] closed = {false};
        // The listener is run by the title's back button, tapped at the end of the test.
        prizes.setListener(() -> closed[0] = true);
        VirtualPrizeBean gift = new VirtualPrizeBean();
        gift.name = "竹子";
        gift.id = "7";
        gift.value = "100";
        // One prize with id "7"; the click reports it as a WelfarePublicBean carrying that id.
        prizes.setData(Arrays.asList(gift));
        RecyclerView list = prizes.findViewById(R.id.rv_welfare_public_list);
        assertEquals("竹子", rowText(list, 0, R.id.tv_welfare_public_name));
        list.getChildAt(0).performClick();
        // Index 1, because index 0 still holds the time picker's choice.
        assertEquals("mVirtualPrizeView", selected.get(1)[0]);
        assertEquals("7", ((WelfarePublicBean) selected.get(1)[1]).id);
        prizes.findViewById(R.id.iv_pk_title_back).performClick();
        assertTrue(closed[0]);
    }

    @Test
    public void typeListsReturnTheChosenType() throws Exception {
        // EXTRA_NAME marks the current type, shown in the selected-type header.
        Activity types = Robolectric.buildActivity(TypeListActivity.class,
                new Intent(app, TypeListActivity.class).putExtra(TypeListActivity.EXTRA_NAME, "户外")).setup().get();
        assertEquals("户外", ((TextView) types.findViewById(R.id.tv_selected_type_name)).getText().toString());
        RecyclerView list = types.findViewById(R.id.rv_type_list);
        // The list loads from the server, so the test waits for its two categories.
        Session.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("户外", rowText(list, 0, R.id.tv_all_type_title_item));

        // a category without sub-types is the choice
        list.getChildAt(1).performClick();
        // Clicking a category without sub-types finishes the activity with its id "lol" as the
        // result.
        assertTrue(types.isFinishing());
        assertEquals("lol", shadowOf(types).getResultIntent().getStringExtra(TypeListActivity.EXTRA_TYPE_ID));

        // one with sub-types opens their list, whose choice comes back
        Activity again = Robolectric.setupActivity(TypeListActivity.class);
        RecyclerView list2 = again.findViewById(R.id.rv_type_list);
        Session.await(() -> list2.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, again.findViewById(R.id.ll_selected_layout).getVisibility());
        laidOut(list2).getChildAt(0).performClick();
        // The sub-type list is opened for a result; the test builds AllTypeListActivity from that
        // same intent and passes its result code and intent back through receiveResult, as a real
        // return would.
        Intent sub = shadowOf(again).getNextStartedActivityForResult().intent;
        Activity subTypes = Robolectric.buildActivity(AllTypeListActivity.class, sub).setup().get();
        RecyclerView subList = subTypes.findViewById(R.id.rv_all_type_list);
        assertEquals("旅行", rowText(subList, 0, R.id.tv_all_type_title_item));
        subList.getChildAt(0).performClick();
        shadowOf(again).receiveResult(sub, shadowOf(subTypes).getResultCode(), shadowOf(subTypes).getResultIntent());
        assertTrue(again.isFinishing());
        // The chosen sub-type's name comes back in the parent's own result intent.
        assertEquals("旅行", shadowOf(again).getResultIntent().getStringExtra(TypeListActivity.EXTRA_NAME));
    }

    @Subscribe
    public void onTypeChanged(TypeChangedEvent event) {
        selected.add(new Object[]{event.typeId, event.typeName});
    }

    @Test
    public void classificationIsChangedOnTheServer() throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.addRoom("3201", "53201", "分类主播");
        Session.login(app, "3201");
        SelectClassificationView view = new SelectClassificationView(app);
        // Registered before the update so the first change's event is heard; the finally block
        // unregisters this instance from the default bus.
        EventBus.getDefault().register(this);
        try {
            view.updateClassification("英雄联盟", "lol");
            // selected fills only when the event arrives, so this wait covers the server's answer.
            Session.await(() -> !selected.isEmpty());
            assertEquals("lol", room.cate);
            assertEquals("英雄联盟", view.getLiveType());
            assertEquals("已选择“英雄联盟”", ShadowToast.getTextOfLatestToast());

            // the server refuses a category it does not know; the label stays
            view.updateClassification("未知", "nope");
            Session.await(() -> "unknown category nope".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("英雄联盟", view.getLiveType());
            // The refused change posts no event, so the list still holds one entry.
            assertEquals(1, selected.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void gamePkRulesLoadTheirPage() throws Exception {
        GamePKExplain explain = new GamePKExplain(app);
        // Hidden first so the assert shows that showExplain itself makes the view visible.
        explain.setVisibility(View.GONE);
        explain.showExplain();
        assertEquals(View.VISIBLE, explain.getVisibility());
        // Robolectric's WebView only records the URL, so the page is fetched with OkHttp to check
        // its content; try-with-resources closes the response.
        String url = shadowOf((WebView) explain.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("m.live-site.example", Uri.parse(url).getHost());
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("PK规则"));
        }
    }
}
