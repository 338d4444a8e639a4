/*
 * Shows a vertical list of setting rows taken from the activity-scoped PsSettingVM. Tapping the
 * row with id 1 exports and shares all settings. Tapping the row with id 2 opens a JSON document
 * picker, and onActivityResult imports whatever file is chosen. Each row records its position when
 * it gains focus, so the surrounding focus group can hand focus back to that row. Export work is
 * tracked in exportDisposable, which is nested inside disposable, so the single dispose in
 * onDestroy ends it along with the composite given to the import.
 */
package com.xj.psplay.ui.setting.tab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.activityViewModels
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.FragmentExportImportSettingBinding
import com.xiaoji.module.psstream.databinding.ItemBasicSettingBinding
import com.xj.common.utils.dimen
import com.xj.common.utils.dp
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.view.UltraSpaceItemDecoration
import com.xj.psplay.common.exportAndShareAllSettings
import com.xj.psplay.common.importSettingsFromUri
import com.xj.psplay.ui.base.EngineNavFragment
import com.xj.psplay.ui.mode.entity.BasicSettingEntity
import com.xj.psplay.ui.setting.PsSettingVM
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ExportImportSettingFragment: EngineNavFragment<FragmentExportImportSettingBinding>(R.layout.fragment_export_import_setting) {
    private var disposable = CompositeDisposable()
    /**
     * Nested in disposable so that one dispose ends both, while clear() on this composite alone
     * can cancel an earlier export without touching import work.
     */
    private var exportDisposable = CompositeDisposable().also { it.addTo(disposable) }
    private val psSettingVM by activityViewModels<PsSettingVM>()
    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        binding.recyclerView.addItemDecoration(
            UltraSpaceItemDecoration.Builder()
                .setItemSpace(12.dp, 12.dp)
                .setEdgeSpace(12.dp,12.dp)
                .build()
        )
        binding.recyclerView.linear().setup {
            addType<BasicSettingEntity>(R.layout.item_basic_setting)
            onBind {
                getBinding<ItemBasicSettingBinding>().run {
                    val model = getModel<BasicSettingEntity>()
                    titleTv.text = model.title
                    descTv.text = model.desc
                    ivSwitch.setImageResource(R.drawable.ps_arrow_right_normal_click)
                    layout2.setOnFocusChangeListener { v, hasFocus ->
                        if (hasFocus){
                            // Remembered so the focus group listener below can restore focus to
                            // this row; it starts at 0, the first row.
                            mBindingAdapterPosition = bindingAdapterPosition
                            v.apply {
                                showFocusBorder(dimen(com.xj.base.R.dimen.dp_10))
                            }
                        }else {
                            v.hideFocusBorder()
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the row's click handler
                    // still runs after focus moves to it.
                    layout2.setOnTouchListener { v, _ ->
                        v.requestFocus()
                        false
                    }
                }
            }
            R.id.layout.onClick {
                // Ids other than 1 and 2 do nothing.
                when(getModel<BasicSettingEntity>().id){
                    1 -> exportSettings()
                    2 -> importSettings()

                }
            }
        }.models = psSettingVM.getExportImportDataListDataList()
        binding.customFocusGroup.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                // This is null when that row is not currently laid out, and then no row is given
                // focus.
                binding.recyclerView.findViewHolderForLayoutPosition(mBindingAdapterPosition)?.itemView?.requestFocus()
            }

        }
    }
    private var mBindingAdapterPosition = 0
    private fun exportSettings() {
        val activity = activity ?: return
        // Clearing first disposes an export still running from an earlier tap, so repeated taps
        // keep at most one export alive.
        exportDisposable.clear()
        activity
            .exportAndShareAllSettings()
            .addTo(exportDisposable)
    }

    private fun importSettings() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
        }
        // The chosen document comes back through onActivityResult under this request code.
        startActivityForResult(intent, PICK_SETTINGS_JSON_REQUEST)
    }
    override fun initData() {

    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes are ignored; a detached fragment or a result
        // without a URI also ends without importing.
        if (requestCode == PICK_SETTINGS_JSON_REQUEST && resultCode == Activity.RESULT_OK) {
            val activity = activity ?: return
            data?.data?.also { uri ->
                activity.importSettingsFromUri(uri, disposable)
            }
        }
    }

    companion object {
        private const val PICK_SETTINGS_JSON_REQUEST = 1
    }
}
