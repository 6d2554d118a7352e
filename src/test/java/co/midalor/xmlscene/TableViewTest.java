/*
 * Tests how a `tableview` element becomes a `ListView` and what its adapter serves for static
 * cells, provider-driven dynamic cells and grouped cells with headers. With static cells, each
 * `tableviewcell` child is one row. With `Dynamic` and `DynamicGroup`, the children act as
 * templates chosen by view type, and row counts come from a provider set on the adapter after the
 * build. Every cell is read through its label child, found by the engine's fixed cell-label id.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicGroupAdapter;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tableview showing static, dynamic and grouped cells. */
@RunWith(RobolectricTestRunner.class)
public class TableViewTest {

    /**
     * Robolectric's application context for the build and for `getView`.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Unit scale, so the default cell height of 44 and the size attribute read directly as
        // pixels.
        TestAssets.useUnitScale();
    }

    @After
    public void tearDown() {
        // Clears the fixed scale height set in `setUp`.
        TestAssets.resetScale();
    }

    /**
     * Each table under test must have the id `table`, or the lookup returns null.
     */
    private ListView buildTable(String table) {
        // Builds `Table.xml` inside a 320×460 scene and searches the whole tree from its root.
        View root = new TestAssets().scene("Table.xml", "<scene size='{320,460}'>" + table + "</scene>")
                .build(context, "Table.xml").view;
        return (ListView) XMLSceneUtils.findXMLViewById(root, "table");
    }

    private static String label(View cell) {
        // A cell without a view carrying `TABLE_VIEW_CELL_LABEL_ID` would make the cast below
        // fail.
        View label = XMLSceneUtils.findXMLViewById(cell, XMLSceneGlobalConstants.TABLE_VIEW_CELL_LABEL_ID);
        return ((TextView) label).getText().toString();
    }

    @Test
    public void staticCellsShowEveryChildInOrder() {
        // Two static cells. The second also carries a size.
        ListView list = buildTable("<tableview id='table' size='{320,200}' separatorStyle='single-line'>"
                + "<tableviewcell text='One'/><tableviewcell text='Two' size='{-1,60}'/></tableview>");

        // `single-line` separators give a divider 1 px high.
        assertEquals(1, list.getDividerHeight());
        // One adapter row for each `tableviewcell` child, in document order.
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convert view makes the adapter build a fresh cell rather than reuse one.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("One", label(first));
        assertEquals("Two", label(second));
        // the default cell height, and a size attribute overriding it
        assertTrue(first.getLayoutParams() instanceof AbsListView.LayoutParams);
        // No size attribute, so the default height of 44.
        assertEquals(44, first.getLayoutParams().height);
        // Cells fill the list's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.getLayoutParams().width);
        // The height part of `{-1,60}` replaces the default of 44.
        assertEquals(60, second.getLayoutParams().height);
        // each static row is its own view type, so a recycled row never shows another cell
        assertNotEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(1));
    }

    @Test
    public void dynamicCellsComeFromTheItemsProvider() {
        // With `Dynamic`, the two cells are templates, not rows. No rows exist until a provider is
        // set.
        ListView list = buildTable("<tableview id='table' cells='Dynamic'>"
                + "<tableviewcell id='even' text='Even'/><tableviewcell id='odd' text='Odd'/></tableview>");
        PListViewDynamicAdapter adapter = (PListViewDynamicAdapter) list.getAdapter();
        // The provider alone decides the count, the ids, the view types and which rows are
        // enabled.
        adapter.setItemsInfoProvider(new PListViewDynamicAdapter.IListItemsInfoProvider() {
            public int getItemsCount() { return 3; }
            public long getItemId(int position) { return position; }
            // Even positions give type 0 and odd positions type 1. The types pick the templates in
            // child order: 0 is `even` and 1 is `odd`.
            public int getItemViewType(int position) { return position % 2; }
            public boolean hasStableIds() { return true; }
            public boolean isEnabled(int position) { return true; }
        });

        // The count comes from the provider (3), not from the two templates.
        assertEquals(3, adapter.getCount());
        // Position 1 → type 1 → the `Odd` template.
        assertEquals("Odd", label(adapter.getView(1, null, list)));
        // Position 2 → type 0 → the `Even` template.
        assertEquals("Even", label(adapter.getView(2, null, list)));
    }

    @Test
    public void groupedCellsTakeTheirHeaders() {
        // With `DynamicGroup`, the `tableviewcell` is the row template and the `tableviewheader`
        // is the header template.
        ListView list = buildTable("<tableview id='table' cells='DynamicGroup'>"
                + "<tableviewcell id='row' text='Row'/><tableviewheader id='head' text='Head'/></tableview>");
        PListViewDynamicGroupAdapter adapter = (PListViewDynamicGroupAdapter) list.getAdapter();
        // Two rows in every group.
        adapter.setItemsGroupInfoProvider(rowsPerGroup(2));

        // one group: its header, then two rows
        assertEquals(3, adapter.getCount());
        // Each group starts with its header, so position 0 is the header.
        assertEquals("Head", label(adapter.getView(0, null, list)));
        // Position 2 is the group's second row.
        assertEquals("Row", label(adapter.getView(2, null, list)));
    }

    @Test
    public void groupsWhoseHeadersShareATypeShowHeadersAndRows() {
        // Two header elements give two groups, as the count below shows.
        ListView list = buildTable("<tableview id='table' cells='DynamicGroup'><tableviewcell id='row' text='Row'/>"
                + "<tableviewheader text='A'/><tableviewheader text='B'/></tableview>");
        PListViewDynamicGroupAdapter adapter = (PListViewDynamicGroupAdapter) list.getAdapter();
        // One row in each group.
        adapter.setItemsGroupInfoProvider(rowsPerGroup(1));

        // two groups of a header and a row; the headers have one name and no id, so one type
        assertEquals(4, adapter.getCount());
        // Both headers map to the same view type, so a recycled header can stand in for either
        // group's header.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        // The row's type stays below `getViewTypeCount`, which `ListView` requires of every type
        // it is given.
        assertTrue(adapter.getItemViewType(3) < adapter.getViewTypeCount());
        // Position 2 is the second group's header. Both headers share one type, and it is built
        // from the first header element, `A`.
        assertEquals("A", label(adapter.getView(2, null, list)));
        assertEquals("Row", label(adapter.getView(3, null, list)));
    }

    /**
     * Each group gets the same number of rows whatever `groupNum` is. Every row has type 0, no ids
     * are stable, every row is enabled, and the create and bind callbacks do nothing.
     */
    private static PListViewDynamicGroupAdapter.IListItemsGroupInfoProvider rowsPerGroup(final int rows) {
        return new PListViewDynamicGroupAdapter.IListItemsGroupInfoProvider() {
            public int getItemsCount(int groupNum) { return rows; }
            public long getItemId(int groupNum, int position) { return position; }
            // Type 0 selects the only `tableviewcell` template.
            public int getItemViewType(int groupNum, int position) { return 0; }
            public boolean hasStableIds() { return false; }
            public void onNewHeaderCreated(int groupNum, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent) { }
            public void onNewViewCreated(int groupNum, int position, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent) { }
            public boolean isEnabled(int groupPosition, int position) { return true; }
            public void onBindHeaderView(int groupNum, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder) { }
            public void onBindView(int groupPosition, int position, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder) { }
        };
    }
}
