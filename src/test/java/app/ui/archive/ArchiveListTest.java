/*
 * Drives the archive list in the tool window against the test server. Before each test, openWindow
 * seeds the server and opens the window. The tests then click tabs, scroll, open the sort popup
 * and search. Each step is checked two ways: by the row names shown, and by the params of the
 * latest list request the server received. waitForRows is the sync point between steps. It waits
 * until the row count matches and the presenter has stopped reloading.
 */
package app.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.dialog.LogoutDialog;
import app.dialog.ToolWindowTest;
import app.floating.FloatingButtonTest;
import app.search.header.SearchHeader;
import app.ui.archive.list.ArchiveListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import support.Archives;
import support.ToolTestBase;
import support.Views;
import ui.widget.SearchField;

public class ArchiveListTest extends ToolTestBase {

    /**
     * Twelve published archives by other players: 0-2 recommended, 0-5 in category 11 and the rest
     * in 12; archive 7 is the most downloaded. One more is still waiting for review.
     */
    public static List<String> seed() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // The character offset names the archives 存档A to 存档L. Archives 0 to 5 go in category
            // 11 and the rest in 12.
            JSONObject archive = server.shareArchive("u" + i, "存档" + (char) ('A' + i), "第" + i + "个",
                    Archives.pack("sdcard/WorldSave/slot1.sav", "level=" + i), "com.synozo.world", 206,
                    i < 6 ? "11" : "12");
            // The second argument is true only for the first three archives, which are the
            // recommended ones.
            server.reviewerPublish(archive.getString("id"), i < 3);
            ids.add(archive.getString("id"));
        }
        // Only archive 7 (存档H) gets downloads set to 5, so it is the one that leads the hot
        // ordering.
        server.archives().stream().filter(a -> a.getString("id").equals(ids.get(7))).findFirst().get().put("downloads", 5);
        // This archive is shared but never published, so no list below ever counts it.
        server.shareArchive("u99", "待审存档", "", Archives.pack("sdcard/WorldSave/x", "x"), "com.synozo.world", 206, "11");
        return ids;
    }

    private List<String> names(ArchiveListView list) {
        List<String> names = new ArrayList<>();
        for (EntityArchiveBean bean : list.dataList) {
            names.add(bean.archiveName);
        }
        return names;
    }

    /**
     * Scans from the end so the most recent list request is returned. Throws if no list request
     * was sent at all.
     */
    private JSONObject lastSelect() {
        synchronized (server.received) {
            for (int i = server.received.size() - 1; i >= 0; i--) {
                if (server.received.get(i).getString("method").equals("v4.archiveShare.select4commonTool")) {
                    return server.received.get(i).getJSONObject("params");
                }
            }
        }
        throw new AssertionError("no list request");
    }

    private SearchHeader header;
    private ArchiveListView list;

    @Before
    public void openWindow() throws Exception {
        seed();
        LogoutDialog window = ToolWindowTest.openWindow(FloatingButtonTest.startGame());
        header = window.contentView;
        list = header.productGrid;
    }

    private void waitForRows(int count) {
        // Checking the reloading flag avoids matching an old count while a new page is still
        // loading. The idle afterwards lets the rows bind.
        waitFor(count + " rows", () -> list.dataList.size() == count && !list.presenter.getReloading());
        idle();
    }

    @Test
    public void windowListsRecommendedThenPagesFiltersSortsAndSearches() {
        waitForRows(3);
        // The recommended tab sends topFlag 1 and shows only archives 0 to 2, newest first.
        assertEquals(List.of("存档C", "存档B", "存档A"), names(list));
        assertEquals("1", lastSelect().getString("topFlag"));
        assertEquals("published", lastSelect().getString("status"));

        Views.text(header, "全部").performClick();
        // The all tab sends no categoryId. Its first page holds 10 rows, newest first, so 存档L
        // leads.
        waitForRows(10);
        assertEquals(null, lastSelect().getString("categoryId"));
        assertEquals("存档L", list.dataList.get(0).archiveName);
        RecyclerView recycler = Views.all(list, RecyclerView.class).get(0);
        recycler.scrollToPosition(9);
        idle();
        // Scrolling past the end loads page 2. That page holds the last 2 of the 12 published
        // archives.
        recycler.scrollBy(0, 10_000);
        waitForRows(12);
        assertEquals("2", lastSelect().getString("page"));
        // The adapter holds one item more than the 12 rows.
        assertEquals(13, recycler.getAdapter().getItemCount());

        Views.text(header, "通关").performClick();
        // The 通关 tab sends categoryId 11, which holds the six archives 0 to 5.
        waitForRows(6);
        assertEquals("11", lastSelect().getString("categoryId"));

        Views.text(header, "全部").performClick();
        waitForRows(10);
        // The option is looked up in the popup's content by reflection before the sort button
        // opens it.
        TextView hot = Views.text(ReflectionHelpers.getField(header.categoryList, "popupContent"), "最热排序");
        header.categoryList.sortButton.performClick();
        hot.performClick();
        waitFor("hot order", () -> !list.dataList.isEmpty() && list.dataList.get(0).archiveName.equals("存档H"));
        assertEquals("hot", lastSelect().getString("ordering"));

        SearchField search = Views.all(header, SearchField.class).get(0);
        search.setText("存档E");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(1);
        assertEquals("存档E", lastSelect().getString("keyword"));
        // A search sends the keyword and puts ordering back to "new", even though hot was picked
        // just before.
        assertEquals("new", lastSelect().getString("ordering"));
    }

    @Test
    public void rowOpensTheArchiveDetail() {
        waitForRows(3);
        RecyclerView recycler = Views.all(list, RecyclerView.class).get(0);
        // findViewByPosition only finds laid-out rows. The first of the three recommended rows is
        // on screen after waitForRows.
        View row = recycler.getLayoutManager().findViewByPosition(0);
        ((app.archive.list.item.ArchiveItemView) row).topRow.performClick();
        waitFor("detail", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.ArchiveDetailDialog);
    }
}
