/*
 * Offers two ways to pick one option for a cloud game setting and save it: a popup anchored to a
 * view, driven by the companion, and a full-screen list dialog. Both paths write the chosen
 * entry's valueInt into the setting store under the key built from contentType and gameId, then
 * pass the entry to the caller's callback. The dialog needs callback, entities and gameId assigned
 * before it is created. onCreate sizes and fills the list, and a row click clears the old
 * selection, saves, calls back and dismisses.
 */
package com.xj.cloud.view.popup

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.hjq.shape.layout.ShapeRelativeLayout
import com.xj.cloud.R
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.data.model.entity.DialogSettingListItemEntity
import com.xj.cloud.databinding.CloudDialogListSelectBinding
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.common.utils.VUiKit
import com.xj.common.view.dialog.CommFullScreenDialog
import com.xj.common.view.popup.Option
import com.xj.common.view.popup.OptionsPopup

/**
 * 选项对话框：点击其他区域消失
 */
class SelectAndSingleInputDialog protected constructor() : CommFullScreenDialog(null, 0) {
    companion object {
        const val VALUE_KEY = "pc_c_value"
        /**
         * 弹出设置选项
         */
        fun showOptions(
            anchor: View,
            gameId: String,
            contentType: Int,
            callback: (DialogSettingListItemEntity) -> Unit
        ) {
            // Options keep the order of the loaded entities; an unknown contentType gives an empty
            // list, so the popup shows no options.
            val options = loadEntities(contentType, gameId)
                .map { e ->
                    Option(e.title, e.isSelected) {
                        // Only the picked entity is flagged here. The save call is made before the
                        // callback runs.
                        markSelected(e)
                        saveSetting(contentType, gameId, e)
                        callback.invoke(e)
                    }
                }
            OptionsPopup.show(anchor, options)
        }
        /**
         * 保存设置
         */
        fun saveSetting(contentType: Int, gameId: String, dialogSettingListItemEntity: DialogSettingListItemEntity) {
            // saveSelection in the dialog writes the same key, so a choice made on either path
            // replaces the other.
            CloudGameSettingDataHelper.getSettingStore()
                .put(CloudGameSettingDataHelper.getSettingKey(contentType, gameId), dialogSettingListItemEntity.valueInt)
        }

        fun loadEntities(contentType: Int, gameId: String): List<DialogSettingListItemEntity> {
            // Four content types each have their own option source; any other value returns an
            // empty mutable list.
            return when (contentType) {
                CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT ->
                    CloudGameSettingDataHelper.getFpsLimitOptions(contentType, gameId)
                CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER ->
                    CloudGameSettingDataHelper.getBitBufferOptions(contentType, gameId)
                CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC ->
                    CloudGameSettingDataHelper.getVideoCodecOptions(contentType, gameId)
                CloudSettingItemEntity.CONTENT_TYPE_JITTER ->
                    CloudGameSettingDataHelper.getJitterOptions(contentType, gameId)
                else -> mutableListOf()
            }
        }

        fun markSelected(entity: DialogSettingListItemEntity) {
            entity.isSelected = true
        }
    }

    /**
     * 点击事件回调
     */
    lateinit var callback: (DialogSettingListItemEntity) -> Unit

    /**
     * Must be assigned before the dialog is created, because onCreate reads its size and hands it
     * to the adapter as models.
     */
    lateinit var entities: List<DialogSettingListItemEntity>

    lateinit var gameId: String
    /**
     * Stays 0 unless the caller sets it, and is passed unchanged into the save key.
     */
    var contentType: Int = 0

    /**
     * Assigned at the end of the list setup in onCreate. selectExclusively reads it, and that
     * method runs only from row clicks, which can only happen after this point.
     */
    lateinit var mBinding: CloudDialogListSelectBinding

    /**
     * 点击其他区域消失
     */
    private fun onBackgroundClick(view: View) {
        // Fires only for clicks on dialog_layout itself; rows consume their own clicks.
        dismiss()
    }

    private fun setupRecycler(adapter: BindingAdapter, recyclerView: RecyclerView) {
        // Every model of this type maps to the single row layout that itemLayout returns.
        adapter.addType<DialogSettingListItemEntity> { itemLayout(this, it) }
        adapter.onBind {
            bindItem(this)
        }
    }

    /**
     * 条目布局
     */
    private fun itemLayout(
        it: DialogSettingListItemEntity,
        position: Int
    ): Int {
        // The model and position are ignored, so all rows share one layout.
        return R.layout.cloud_dialog_list_item_text
    }

    private fun bindItem(bindingHolder: BindingAdapter.BindingViewHolder) {
        val model = bindingHolder.getModel<DialogSettingListItemEntity>()

        val ivSelectTag = bindingHolder.findView<ImageView>(R.id.iv_select_tag)
        val tvTitle = bindingHolder.findView<TextView>(R.id.tv_title)
        val layout = bindingHolder.findView<ShapeRelativeLayout>(R.id.layout)
        ivSelectTag.visibility =
            if (model.isSelected) View.VISIBLE else View.GONE
        // A focused row gets a white background with 6dp corners and dark text, and an unfocused
        // row gets a transparent background and white text. Focus, not isSelected, drives this
        // highlight.
        layout.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                layout.shapeDrawableBuilder
                    .setSolidColor(Color.parseColor("#ffffff"))
                    .setRadius(VUiKit.dpToPx(6))
                    .intoBackground()
                tvTitle.setTextColor(Color.parseColor("#252525"))
            } else {
                layout.shapeDrawableBuilder
                    .setSolidColor(Color.parseColor("#00ffffff"))
                    .intoBackground()
                tvTitle.setTextColor(Color.parseColor("#ffffff"))
            }
        }
        // Focus is requested for the selected row so that it opens already highlighted.
        if (model.isSelected) {
            layout.requestFocus()
        }
        tvTitle.text = model.title
        // Steps run in this order: the selection is swapped and the rows refreshed, the value is
        // saved, the caller is notified, and then the dialog closes.
        layout.setOnClickListener {
            selectExclusively(model)
            saveSelection(contentType, gameId, model)
            callback.invoke(model)
            dismiss()
        }
    }

    fun setRecyclerHeight(view: RecyclerView, height: Int) {
        VUiKit.post {
            // The params object is reassigned, not only mutated, so that the view picks up the new
            // height.
            val lp = view.layoutParams
            lp.height = height
            view.layoutParams = lp
        }
    }

    /** 切换选中：保证唯一，并局部刷新 */
    fun selectExclusively(target: DialogSettingListItemEntity) {
        val rv = mBinding.recyclerView
        val list = rv.models
        // Both indices default to 0. If nothing was selected, or models is null, row 0 is
        // refreshed; if several rows were selected, oldIndex ends at the last one.
        var oldIndex = 0      // 上一个选中旧位置
        var newIndex = 0      // 目标被点击项的新位置
        list?.forEachIndexed { idx, any ->
            if (any != null) {
                // Every non-null model must be a DialogSettingListItemEntity, or this cast throws.
                val e = any as DialogSettingListItemEntity
                if (e.isSelected) {
                    e.isSelected = false
                    oldIndex = idx
                }
                // Rows are matched by id, not by identity.
                if (e.id == target.id) {
                    newIndex = idx
                }
            }
        }

        // 仅刷新变动项
        rv.adapter?.notifyItemChanged(oldIndex)
        // Set after the loop because the loop clears every flag, including the target's if it was
        // already selected. For example, with row 2 selected and row 0 clicked, flag 2 is cleared,
        // oldIndex is 2 and newIndex is 0, so rows 2 and 0 are refreshed.
        target.isSelected = true
        rv.adapter?.notifyItemChanged(newIndex)
    }

    fun saveSelection(contentType: Int, gameId: String, dialogSettingListItemEntity: DialogSettingListItemEntity) {
        CloudGameSettingDataHelper.getSettingStore()
            .put(CloudGameSettingDataHelper.getSettingKey(contentType, gameId), dialogSettingListItemEntity.valueInt)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = CloudDialogListSelectBinding.bind(findViewById(R.id.dialog_layout))
        binding.dialogLayout.setOnClickListener {
            onBackgroundClick(it)
        }

        // Four rows use dp_178, three use dp_139, and two or fewer use dp_100. Five or more rows
        // keep the layout's own height.
        if (entities.size == 4) {
            val recyclerHeight =
                context.resources.getDimensionPixelSize(com.xj.base.R.dimen.dp_178)
            setRecyclerHeight(binding.recyclerView, recyclerHeight)
        } else if (entities.size == 3) {
            val recyclerHeight =
                context.resources.getDimensionPixelSize(com.xj.base.R.dimen.dp_139)
            setRecyclerHeight(binding.recyclerView, recyclerHeight)
        } else if (entities.size <= 2) {
            val recyclerHeight =
                context.resources.getDimensionPixelSize(com.xj.base.R.dimen.dp_100)
            setRecyclerHeight(binding.recyclerView, recyclerHeight)
        }
        binding.recyclerView
            .linear()
            .setup {
                setupRecycler(this, it)
            }.models = entities
        mBinding = binding

        // Scrolls to each selected row in turn, so the last selected row ends up in view.
        entities.forEachIndexed({ index, e ->
            if (e.isSelected) {
                mBinding.recyclerView.scrollToPosition(index)
            }
        })
    }
}
