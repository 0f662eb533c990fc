/*
 * Checks the received red packets screen: it shows five rows, each inflated in the layout its view
 * type calls for and showing the expected text.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.redpackage.ReceivedRedPackageActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivedRedPackageTest {

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFiveItemsEachInItsTypesLayout() {
        ReceivedRedPackageActivity activity = Robolectric.buildActivity(ReceivedRedPackageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview);
        // Robolectric does not lay views out on its own, so the list is measured and laid out by
        // hand at 480 by 4000 pixels, which is tall enough for all five rows to be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(5, list.getChildCount());
        int[] types = {1, 1, 2, 3, 1};
        for (int i = 0; i < 5; i++) {
            View item = list.getChildAt(i);
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
            // Type 1 rows show an ore amount in tv_price; rows of other types have a cover image
            // instead and no price.
            if (types[i] == 1) {
                assertNotNull(item.findViewById(R.id.tv_price));
                assertNull(item.findViewById(R.id.tv_content));
            } else {
                assertNull(item.findViewById(R.id.tv_price));
                assertNotNull(item.findViewById(R.id.iv_content_cover));
            }
        }
        // These texts pin down each row's content. The divider check below relies on
        // RecycleViewDivider reserving one pixel at Robolectric's default density of 1.
        assertEquals("获得0.322030矿石", text(list.getChildAt(0), R.id.tv_price));
        assertEquals("MoneyTree", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("获得0.622030矿石", text(list.getChildAt(1), R.id.tv_price));
        assertEquals("测试红包", text(list.getChildAt(2), R.id.tv_content));
        assertEquals("广告位招租", text(list.getChildAt(3), R.id.tv_title));
        assertEquals("获得0.222030矿石", text(list.getChildAt(4), R.id.tv_price));
        // The rows are laid out with a divider between them.
        assertEquals(list.getChildAt(0).getBottom() + 1, list.getChildAt(1).getTop());
    }
}
