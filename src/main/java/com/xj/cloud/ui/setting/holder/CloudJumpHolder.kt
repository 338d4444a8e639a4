/*
 * Binds a settings row that shows a title and the current text of one of four stream settings, and
 * opens an option dialog for that setting when the row is clicked. onBind caches the view binding
 * on the holder, fills the title, delegates the value text to updateContentText and wires the
 * focus and click listeners. A click goes through onItemClick to showSettingDialog, which picks
 * the dialog by contentType and refreshes the row through the matching update method when the
 * dialog calls back. Every value text is read from CloudGameSettingDataHelper using the view
 * model's gameId, so the row shows values for that game only.
 */
package com.xj.cloud.ui.setting.holder

import android.view.View
import com.drake.brv.BindingAdapter
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.data.model.entity.DialogSettingListItemEntity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.view.popup.SelectAndSingleInputDialog
import com.xj.cloud.vm.CloudSettingItemViewModel
import com.xj.common.R
import com.xj.common.databinding.ItemJumpTextBinding
import com.xj.common.utils.setFocusableBorder
import com.xj.common.utils.setSingleClickListener

object CloudJumpHolder {


    fun getLayoutId(): Int {
        return R.layout.item_jump_text
    }


    fun onBind(
        bindingViewHolder: BindingAdapter.BindingViewHolder,
        data: CloudSettingItemEntity,
        viewModel: CloudSettingItemViewModel
    ) {
        // Reuse the cached view binding, or bind the item view once and cache it
        val binding = if (bindingViewHolder.viewBinding == null) {
            // Calls the generated static bind(View) through reflection, so each holder does this
            // lookup only on its first bind.
            val newBinding = ItemJumpTextBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, bindingViewHolder.itemView) as ItemJumpTextBinding
            bindingViewHolder.viewBinding = newBinding
            newBinding
        } else {
            bindingViewHolder.viewBinding as ItemJumpTextBinding
        }
        // Set on every bind because recycled holders keep the text from their previous item.
        binding.tvTitle.text = data.contentName

        // The binding cached just above is found again here, so no second bind happens.
        updateContentText(bindingViewHolder, data, viewModel)

        binding.layout.setFocusableBorder {
            onFocusChange(it)
        }
        binding.layout.setSingleClickListener {
            onItemClick(data, viewModel, binding, it)
        }

    }


    /**
     * Also usable on its own to refresh a row's value without rebinding the title or listeners.
     */
    fun updateContentText(holder: BindingAdapter.BindingViewHolder,entity: CloudSettingItemEntity, model: CloudSettingItemViewModel){
        // Reuse the cached view binding, or bind the item view once and cache it
        val binding = if (holder.viewBinding == null) {
            val newBinding = ItemJumpTextBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, holder.itemView) as ItemJumpTextBinding
            holder.viewBinding = newBinding
            newBinding
        } else {
            holder.viewBinding as ItemJumpTextBinding
        }
        // There is no else branch, so a contentType outside these four leaves tvContent unchanged,
        // and a recycled row would keep its previous value text.
        when(entity.contentType){
            CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT ->{
                binding.tvContent.text = CloudGameSettingDataHelper.getFpsLimitText(model.gameId)
            }
            CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC ->{
                binding.tvContent.text = CloudGameSettingDataHelper.getVideoCodecText(model.gameId)
            }

            CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER ->{
                binding.tvContent.text = CloudGameSettingDataHelper.getBitBufferText(model.gameId)
            }

            CloudSettingItemEntity.CONTENT_TYPE_JITTER ->{
                binding.tvContent.text = CloudGameSettingDataHelper.getJitterText(model.gameId)
            }
        }

    }






    fun onFocusChange(
        hasFocus: Boolean
    ){
        // Nothing to do when the focus changes
    }


    fun onItemClick(entity: CloudSettingItemEntity,model: CloudSettingItemViewModel,
                    binding: ItemJumpTextBinding,
                    view: View){
        showSettingDialog(entity,model,binding,view)
    }


    /**
     * Content types other than the four matched below open no dialog, so clicking such a row does
     * nothing.
     */
    fun showSettingDialog(entity: CloudSettingItemEntity,model: CloudSettingItemViewModel,
    binding: ItemJumpTextBinding,
    view: View){

        if(entity.contentType== CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT){
            // The dialog is anchored to the arrow icon and receives the gameId and content type,
            // so it can load and save the options for this game.
            SelectAndSingleInputDialog.showOptions(binding.ivArrow,model.gameId,
                CloudSettingItemEntity.CONTENT_TYPE_FPS_LIMEIT){
                updateFpsLimitText(binding,model,it)
            }
        }else if(entity.contentType== CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER){
            SelectAndSingleInputDialog.showOptions(binding.ivArrow,model.gameId,
                CloudSettingItemEntity.CONTENT_TYPE_BIT_BUFFER){
                updateBitBufferText(binding,model,it)
            }
        }else if(entity.contentType== CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC){
            SelectAndSingleInputDialog.showOptions(binding.ivArrow,model.gameId,
                CloudSettingItemEntity.CONTENT_TYPE_VIDEO_CODEC){
                updateVideoCodecText(binding,model,it)
            }
        }else if(entity.contentType== CloudSettingItemEntity.CONTENT_TYPE_JITTER){
            SelectAndSingleInputDialog.showOptions(binding.ivArrow,model.gameId,
                CloudSettingItemEntity.CONTENT_TYPE_JITTER){
                updateJitterText(binding,model,it)
            }
        }
    }

    /**
     * Re-reads the stored text for the game instead of formatting the chosen item, so the row
     * matches what the helper returns after the selection.
     */
    fun updateJitterText(
        binding: ItemJumpTextBinding,
        model: CloudSettingItemViewModel,
        item: DialogSettingListItemEntity
    ){
        binding.tvContent.text = CloudGameSettingDataHelper.getJitterText(model.gameId)
    }

    /**
     * Same refresh pattern as updateJitterText, for the video codec text.
     */
    fun updateVideoCodecText(
        binding: ItemJumpTextBinding,
        model: CloudSettingItemViewModel,
        item: DialogSettingListItemEntity
    ){
        binding.tvContent.text = CloudGameSettingDataHelper.getVideoCodecText(model.gameId)
    }

    /**
     * Same refresh pattern, reading the bit buffer text for the game.
     */
    fun updateBitBufferText(
        binding: ItemJumpTextBinding,
        model: CloudSettingItemViewModel,
        item: DialogSettingListItemEntity
    ){
        binding.tvContent.text = CloudGameSettingDataHelper.getBitBufferText(model.gameId)
    }

    /**
     * Same refresh pattern, reading the FPS limit text for the game.
     */
    fun updateFpsLimitText(
        binding: ItemJumpTextBinding,
        model: CloudSettingItemViewModel,
        item: DialogSettingListItemEntity
    ){
        binding.tvContent.text = CloudGameSettingDataHelper.getFpsLimitText(model.gameId)
    }

}
