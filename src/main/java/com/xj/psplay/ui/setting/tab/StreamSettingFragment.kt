/*
 * Shows the stream settings (resolution, frame rate, codec and bitrate) as a focusable list and
 * writes each change both to Preferences and to the activity-scoped PsSettingVM. initView sets up
 * the adapter and then calls initRecyclerViewData, which fills the rows from stored preferences.
 * Rows 1 to 3 open an OptionsPopup of enum choices, while row 4 edits the bitrate inline through a
 * text field and a watcher. The index of the last focused row is kept so that focus can return to
 * it. A RestConfigEvent restores the defaults and rebinds the rows.
 */
package com.xj.psplay.ui.setting.tab

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.SimpleItemAnimator
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.channel.receiveEvent
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.FragmentStreamSettingBinding
import com.xiaoji.module.psstream.databinding.ItemStreamSettingBinding
import com.xj.base.adaptscreen.adaptHeight
import com.xj.base.adaptscreen.adaptWidth
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.common.utils.dp
import com.xj.common.utils.zoomIn
import com.xj.common.utils.zoomOut
import com.xj.common.view.UltraSpaceItemDecoration
import com.xj.psplay.common.Preferences
import com.xj.psplay.ui.base.EngineNavFragment
import com.xj.psplay.ui.event.RestConfigEvent
import com.xj.psplay.ui.mode.entity.BasicSettingEntity
import com.xj.psplay.ui.setting.PsSettingVM
import com.xj.psplay.ui.setting.poupu.Operation
import com.xj.psplay.ui.setting.poupu.OptionsPopup
import com.xj.psplay.ui.utils.NoLeadingZeroFilter

class StreamSettingFragment :
    EngineNavFragment<FragmentStreamSettingBinding>(R.layout.fragment_stream_setting) {

    /**
     * Scoped to the activity, so the other setting tabs see the same instance and the values
     * written here.
     */
    val psSettingVM: PsSettingVM by activityViewModels()
    val preferences: Preferences by lazy { Preferences(requireActivity().applicationContext) }
    /**
     * Set by each row's focus listener and read when the focus group regains focus. It starts at
     * the first row.
     */
    private var mBindingAdapterPosition = 0

    /**
     * Copies the current preference values into the entities from the ViewModel, matched by id: 1
     * is resolution, 2 is fps, 3 is codec and 4 is bitrate. Entities with any other id keep their
     * own value. Resolution and codec are upper-cased for display, but fps is shown as stored.
     */
    private fun initRecyclerViewData() {
        val list = mutableListOf<BasicSettingEntity>()
        psSettingVM.getStreamSettingDataList().forEach {
            when (it.id) {
                1 -> {
                    it.value = preferences.resolution.value.uppercase()
                }
                2 -> {
                    it.value = preferences.fps.value
                }
                3 -> {
                    it.value = preferences.codec.value.uppercase()
                }
                4 -> {
                    it.value = preferences.bitrate.toString()
                }
            }
            list.add(it)
        }
        // Assigning models replaces the adapter data, so calling this again rebuilds the whole
        // list.
        binding.recyclerView.models = list
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        binding.recyclerView.addItemDecoration(
            UltraSpaceItemDecoration.Builder()
                .setHorizontalSpace(12.dp, 12.dp).setVerticalSpace(12.dp, 12.dp).build()
        )
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.recyclerView.linear().setup {
            addType<BasicSettingEntity>(R.layout.item_stream_setting)
            onBind {
                val binding = getBinding<ItemStreamSettingBinding>()
                val data = getModel<BasicSettingEntity>()
                binding.titleTv.text = data.title
                // The bitrate row swaps the value label and arrow for an inline input. The other
                // rows hide the input and show the chosen value.
                if (data.id == 4) {
                    binding.bitrateInputFl.visible()
                    binding.tvValue.gone()
                    binding.ivArrow.gone()
                    // The field is filled from Preferences rather than data.value, so a cleared
                    // bitrate (null) shows an empty field with its hint.
                    if (preferences.bitrate != null) {
                        binding.bitrateInputEt.setText(preferences.bitrate.toString())
                    } else {
                        binding.bitrateInputEt.setText(null)
                    }
                } else {
                    binding.bitrateInputFl.gone()
                    binding.tvValue.visible()
                    binding.ivArrow.visible()
                    binding.tvValue.text = data.value
                }
                // Focus drives the look of the row: enlarge it and use bright text when focused,
                // shrink it and dim the text when not. The focused position is also recorded so
                // the group listener can restore focus later.
                binding.layout2.setOnFocusChangeListener { it, hasFocus ->
                    if (hasFocus) {
                        it.zoomOut(10.adaptWidth.px)
                        mBindingAdapterPosition = bindingAdapterPosition
                        data.hasFocus = true
                        binding.tvValue.setTextColor(Color.parseColor("#FAFAFA"))
                        //修改码率item的样式
                        if (data.id == 4) {
                            binding.bitrateInputEt.setTextColor(Color.parseColor("#FAFAFA"))
                            binding.tvUnit.setTextColor(Color.parseColor("#FAFAFA"))
                            binding.bitrateInputEt.setHintTextColor(Color.parseColor("#FAFAFA"))
                            // On the bitrate row the input frame also gets a faint white fill when
                            // focused, and this is reset to transparent when focus leaves.
                            binding.bitrateInputFl.shapeDrawableBuilder
                                .setSolidColor(Color.parseColor("#14FFFFFF"))
                                .intoBackground()
                        }
                    } else {
                        it.zoomIn()
                        data.hasFocus = false
                        binding.tvValue.setTextColor(Color.parseColor("#99FAFAFA"))
                        //修改码率item的样式
                        if (data.id == 4) {
                            binding.bitrateInputEt.setTextColor(Color.parseColor("#99FAFAFA"))
                            binding.tvUnit.setTextColor(Color.parseColor("#99FAFAFA"))
                            binding.bitrateInputEt.setHintTextColor(Color.parseColor("#99FAFAFA"))
                            binding.bitrateInputFl.shapeDrawableBuilder
                                .setSolidColor(Color.parseColor("#00000000"))
                                .intoBackground()
                        }
                    }
                }
                // Touching a row moves focus to it first. Returning false leaves the touch
                // unconsumed, so the click listener still fires.
                binding.layout2.setOnTouchListener { v, event ->
                    v.requestFocus()
                    return@setOnTouchListener false
                }
                binding.layout2.setOnClickListener {
                    binding.layout2.requestFocus()
                    if (data.id == 4) {
                        // The edit field gets its own focus listener on click, because after this
                        // step focus moves from the row to the field. When the field loses focus,
                        // the row shrinks back and the colors are dimmed.
                        binding.bitrateInputEt.setOnFocusChangeListener { _, hasFocus ->
                            if (hasFocus) {
                                binding.bitrateInputEt.setTextColor(Color.parseColor("#FAFAFA"))
                                binding.tvUnit.setTextColor(Color.parseColor("#FAFAFA"))
                                binding.bitrateInputEt.setHintTextColor(Color.parseColor("#FAFAFA"))
                                binding.bitrateInputFl.shapeDrawableBuilder
                                    .setSolidColor(Color.parseColor("#14FFFFFF"))
                                    .intoBackground()
                            } else {
                                binding.layout2.zoomIn()
                                binding.bitrateInputEt.setTextColor(Color.parseColor("#99FAFAFA"))
                                binding.tvUnit.setTextColor(Color.parseColor("#99FAFAFA"))
                                binding.bitrateInputEt.setHintTextColor(Color.parseColor("#99FAFAFA"))
                                binding.bitrateInputFl.shapeDrawableBuilder
                                    .setSolidColor(Color.parseColor("#00000000"))
                                    .intoBackground()
                            }
                        }
                        binding.bitrateInputEt.requestFocus()
                        // Posting delays the keyboard request until after the focus change has
                        // been handled, so showSoftInput targets a field that already holds focus.
                        // The row is enlarged again here because moving focus into the field made
                        // the row lose focus, which shrank it.
                        binding.bitrateInputEt.post {
                            val inputManager =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.showSoftInput(binding.bitrateInputEt, 1)

                            binding.layout2.zoomOut(10.adaptWidth.px)
                        }

                    } else {
                        // Each option lists every enum constant. An option is marked selected when
                        // its value matches the stored preference ignoring case, so the
                        // upper-cased labels still match. Choosing an option updates the label,
                        // the ViewModel string and the stored enum.
                        val operations = when (data.id) {
                            1 -> arrayListOf<Operation>().apply {
                                Preferences.Resolution.values().forEach {
                                    add(
                                        Operation(
                                            text = it.value.uppercase(),
                                            isSelect = preferences.resolution.value.equals(it.value.uppercase(), ignoreCase = true),
                                            onClick = {
                                                binding.tvValue.text = it.value.uppercase()
                                                psSettingVM.resolution = it.value.uppercase()
                                                preferences.resolution = it
                                            }
                                        ))
                                }
                            }
                            2 -> arrayListOf<Operation>().apply {
                                Preferences.FPS.values().forEach {
                                    add(
                                        Operation(
                                            text = it.value.uppercase(),
                                            isSelect = preferences.fps.value.equals(it.value.uppercase(), ignoreCase = true),
                                            onClick = {
                                                binding.tvValue.text = it.value.uppercase()
                                                psSettingVM.frameRate = it.value.uppercase()
                                                preferences.fps = it
                                            }
                                        ))
                                }
                            }
                            3 -> arrayListOf<Operation>().apply {
                                Preferences.Codec.values().forEach {
                                    add(
                                        Operation(
                                            text = it.value.uppercase(),
                                            isSelect = preferences.codec.value.equals(it.value.uppercase(), ignoreCase = true),
                                            onClick = {
                                                binding.tvValue.text = it.value.uppercase()
                                                psSettingVM.encodingType = it.value.uppercase()
                                                preferences.codec = it
                                            }
                                        ))
                                }
                            }
                            else -> arrayListOf()
                        }
                        // The popup is anchored to the clicked row. Focus is cleared while the
                        // popup is open and given back to the row when it is dismissed, so the row
                        // is enlarged again afterwards.
                        val popup = OptionsPopup()
                            .addOperations(operations)
                            .displayMask(activity, 6.adaptHeight.px)
                            .setOnDismiss {
                                binding.layout2.requestFocus()
                            }
                        popup.show(it)
                        binding.layout2.clearFocus()
                    }

                }


                // Assigning the array replaces any filters left on a recycled field instead of
                // adding to them.
                binding.bitrateInputEt.filters = arrayOf<InputFilter>(NoLeadingZeroFilter(15000))
                // One watcher per field: the one of an earlier bind is removed first.
                (binding.bitrateInputEt.tag as? TextWatcher)?.let(binding.bitrateInputEt::removeTextChangedListener)
                // The watcher is stored in the tag so that the next bind of this holder can find
                // it and remove it.
                binding.bitrateInputEt.tag = object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                    // Every edit is written through at once. For example, typing "8000" sets
                    // bitRate to "8000" and the stored bitrate to 8000, while clearing the field
                    // stores null.
                    override fun afterTextChanged(p0: Editable?) {
                        val value = p0.toString()
                        psSettingVM.bitRate = value
                        preferences.bitrate = value.toIntOrNull()
                    }
                }.also(binding.bitrateInputEt::addTextChangedListener)
            }
        }
        // This runs after setup, so the adapter and its row type exist when models are assigned.
        initRecyclerViewData()
        // Hand focus back to the last focused item when the group regains focus
        binding.customFocusGroup.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // This finds the holder by the recorded position. If that row is not laid out at
                // the moment, the lookup gives null and no view is asked to take focus.
                val view =
                    binding.recyclerView.findViewHolderForLayoutPosition(mBindingAdapterPosition)?.itemView
                view?.requestFocus()
            }
        }
    }

    /**
     * The event is handled only while the fragment is visible. It first writes the default enums
     * and clears the bitrate, then refreshes the cached values of rows 1 to 4.
     */
    override fun initData() {
        // Restore the default stream settings when a reset event arrives
        receiveEvent<RestConfigEvent> {
            if (isVisible) {
                preferences.resolution = Preferences.Resolution.RES_1080P
                preferences.fps = Preferences.FPS.FPS_60
                preferences.codec = Preferences.Codec.CODEC_H265
                preferences.bitrate = null
                if (isVisible) {
                    binding.recyclerView.bindingAdapter.models
                        ?.forEachIndexed { index, model ->
                            if (model is BasicSettingEntity) {
                                when (model.id) {
                                    1 -> {
                                        model.value = preferences.resolution.value.uppercase()
                                    }
                                    2 -> {
                                        model.value = preferences.fps.value
                                    }
                                    3 -> {
                                        model.value = preferences.codec.value.uppercase()
                                    }
                                    4 -> {
                                        model.value = preferences.bitrate.toString()
                                    }
                                }
                            }
                            // Every index is notified, so each row rebinds. The bitrate row reads
                            // the now-null preference in onBind and empties its field.
                            binding.recyclerView.bindingAdapter.notifyItemChanged(index)
                        }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the shared flag so other code using PsSettingVM can tell that this tab is no
        // longer in the foreground.
        psSettingVM.streamSettingFragmentHasFocus = false
    }

    override fun onResume() {
        super.onResume()
        // Sets the shared flag again each time the fragment returns to the foreground.
        psSettingVM.streamSettingFragmentHasFocus = true
    }

}
