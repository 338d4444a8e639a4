/*
 * Drives XGPSettingDialogParentView inside a Robolectric activity, running the main looper by hand
 * with idle. Clicking a row selects it and hands its ItemData to the setItemClickRegion callback.
 * An address typed into editCustomIp is checked and, if new and valid, added as a row. Text
 * searched in editCustom filters the rows. A region stored as JSON through SPUtils is selected
 * when the view opens.
 */
package com.xj.bussiness.devicemanagement

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.drake.brv.utils.models
import com.xj.bussiness.devicemanagement.entity.ItemData
import com.xj.bussiness.devicemanagement.entity.XGPConfigInfo
import com.xj.bussiness.devicemanagement.view.XGPSettingDialogParentView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class XGPSettingDialogParentViewTest {
    /**
     * Every ItemData passed to the click callback; each test expects exactly one.
     */
    private val picked = mutableListOf<ItemData>()

    private fun open(): XGPSettingDialogParentView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = XGPSettingDialogParentView(activity)
        view.setItemClickRegion { picked += it }
        activity.setContentView(view)
        idle()
        return view
    }

    /**
     * Runs queued main-looper work and advances its clock by ms, so delayed posts due within that
     * span run too.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private val XGPSettingDialogParentView.list: RecyclerView get() = getWrapRegionView().findViewById(R.id.recyclerView)

    private fun XGPSettingDialogParentView.rows() = list.models!!.map { it as ItemData }

    /**
     * Types the text and fires the editor action as the keyboard would. idle(600) then lets work
     * posted with up to 600 ms delay complete.
     */
    private fun XGPSettingDialogParentView.submit(id: Int, text: String, action: Int) {
        val edit = getWrapRegionView().findViewById<EditText>(id)
        edit.setText(text)
        edit.onEditorAction(action)
        idle(600)
    }

    @Test fun presetIsChosen() {
        val view = open()
        view.list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals("203.0.113.1", picked.single().value)
        // Only the clicked row at position 1 is selected among the five.
        assertEquals(listOf(false, true, false, false, false), view.rows().map { it.isSelected })
    }

    @Test fun customIpIsCheckedAddedAndSurvivesSearch() {
        val view = open()
        // Neither an invalid octet nor an address already listed adds a row, so the list stays at
        // five.
        view.submit(R.id.editCustomIp, "300.1.1.1", EditorInfo.IME_ACTION_DONE)
        view.submit(R.id.editCustomIp, "203.0.113.2", EditorInfo.IME_ACTION_DONE)
        assertEquals(5, view.rows().size)
        // A valid new address is picked and appended as a row of type 5.
        view.submit(R.id.editCustomIp, "10.0.0.5", EditorInfo.IME_ACTION_DONE)
        assertEquals("10.0.0.5", picked.single().value)
        assertEquals(5, view.rows().last().type)

        // The search leaves one row. Clicking it while filtered moves the choice there, and
        // clearing the search brings back all six rows with only that one selected.
        view.submit(R.id.editCustom, "ja", EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("203.0.113.1"), view.rows().map { it.value })
        view.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        view.submit(R.id.editCustom, "", EditorInfo.IME_ACTION_SEARCH)
        assertEquals(6, view.rows().size)
        assertEquals(listOf("203.0.113.1"), view.rows().filter { it.isSelected }.map { it.value })
    }

    @Test fun storedChoiceIsRestored() {
        val korea = ItemData("Korea", "203.0.113.2", 2)
        // Region holds the ItemData as JSON nested inside the XGPConfigInfo JSON, which the view
        // reads when it is created.
        SPUtils.getInstance("XGP_Config").put("XGPConfigInfo", GsonUtils.toJson(XGPConfigInfo(region = GsonUtils.toJson(korea))))
        val view = open()
        assertEquals("203.0.113.2", view.rows().single { it.isSelected }.value)
    }
}
