/*
 * Builds a settings panel that pairs a menu list with a paged content area, whose one page is a
 * region list, and reports the chosen region through a callback the caller supplies. The init
 * block inflates the layout, finds the views, binds the menu and then fills the region list,
 * restoring the earlier choice from a JSON config stored through SPUtils. The region entries live
 * both in the adapter's models and in the items cache, which the debounced search filter and the
 * duplicate-IP check in submitCustomIp read. Each row moves between plain, selected and editing
 * states through ItemData flags, and each flag change is followed by an adapter notify so the
 * bindings redraw.
 */
package com.xj.bussiness.devicemanagement.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.drake.brv.utils.addModels
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.hjq.shape.view.ShapeTextView
import com.xj.base.adaptscreen.toAdaptiveSize
import com.xj.bussiness.devicemanagement.R
import com.xj.bussiness.devicemanagement.entity.ItemData
import com.xj.bussiness.devicemanagement.entity.XGPConfigInfo
import com.xj.bussiness.devicemanagement.utils.KeyConfigMenuUtils
import com.xj.common.utils.CommonUtil
import com.xj.common.utils.VUiKit
import com.xj.common.utils.clearFocusBorder
import com.xj.common.utils.setFocusBorder
import com.xj.common.utils.setNormalBorder
import com.xj.common.utils.toast.Toaster

/**
 * XGP 设置弹窗视图，包含左侧菜单和区域选择页面
 */
class XGPSettingDialogParentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = XGPSettingDialogParentView::class.java.simpleName
    }

    /**
     * Receives the ItemData the user picks, whether from a row click, a row's OK button or a
     * submitted custom IP. While it is null, picks are not reported.
     */
    private var itemClickRegion: ((itemData: ItemData) -> Unit)? = null

    private var itemClickLanguage: ((data: ItemData) -> Unit)? = null

    private var callQuitClick: (() -> Unit)? = null

    private lateinit var rvMainMenu: RecyclerView
    private lateinit var contentView: ViewPager
    private lateinit var wrap_region: ViewGroup
    private val preferences = context.getSharedPreferences("arcmenu", Context.MODE_MULTI_PROCESS)

    // 数据源缓存
    private val items = mutableListOf<ItemData>()
    /**
     * The region list inside wrap_region. initRegion assigns it after construction, so it is
     * nullable.
     */
    private var recyclerView: RecyclerView? = null

    // 搜索输入
    private var userInput = ""
    private var currentQuery = ""
    /**
     * applySearch cancels and reposts this on each search, so only the last query within 500 ms
     * runs filterItems.
     */
    private val searchRunnable = Runnable { filterItems() }

    /**
     * 根据当输入的搜索字符串过虑要显示的列表项，并更新 RecyclerView 的显示
     */
    private fun filterItems() {
        // Filters a snapshot of items by case-insensitive title prefix. For example, input "ab"
        // keeps a title starting "Abc" but drops "xAb". Empty input restores the full cache.
        if (userInput.isNotEmpty()) {
            // If filtering throws, the list falls back to empty instead of crashing.
            val list = try {
                items.toList().filter { it.title.startsWith(userInput, ignoreCase = true) }
            } catch (e: Exception) {
                Log.e("SearchError", "过滤错误: ${e.message}")
                emptyList()
            }
            recyclerView?.models = list
        } else {
            recyclerView?.models = items.toList()
        }
    }

    // 当前选中的索引
    private var currentIndex = 0

    /**
     * Order matters here: setupMenu and initRegion use views that initViews finds, and initViews
     * needs the inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.bussiness_xgs_setting_view, this, true)
        initViews()
        setupMenu()
    }

    private fun initViews() {
        val quit = findViewById<ShapeTextView>(R.id.quit_tv)
        // The quit button switches between a focus border and a normal border as focus moves. Both
        // borders use the same 8-unit adaptive width and colour, so focus stays visible during key
        // navigation.
        quit.setNormalBorder(
            8.toAdaptiveSize().toPx(),
            resources.getColor(com.xj.common.R.color.comm_white_a14)
        )
        quit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.setFocusBorder(
                    8.toAdaptiveSize().toPx(),
                    resources.getColor(com.xj.common.R.color.comm_white_a14)
                )
            } else {
                v.setNormalBorder(
                    8.toAdaptiveSize().toPx(),
                    resources.getColor(com.xj.common.R.color.comm_white_a14)
                )
            }
        }
        quit.setOnClickListener { callQuitClick?.invoke() }

        rvMainMenu = findViewById(R.id.rv_title)
        contentView = findViewById(R.id.vp_content)

        // This view is inflated without a parent and becomes the pager's page in setupMenu.
        // initRegion looks up its child views directly.
        wrap_region =
            LayoutInflater.from(context).inflate(R.layout.bussiness_layout_setting_region, null, false) as ViewGroup

    }

    private fun setupMenu() {
        // The first callback switches the pager to the chosen menu index without animation, and
        // does nothing if that index is already current. The second callback moves focus to the
        // editCustom field.
        KeyConfigMenuUtils.bindMenu(rvMainMenu, {
            // 处理选中项
            if (it.index != currentIndex) {
                contentView.setCurrentItem(it.index, false)
                currentIndex = it.index
            }
        }, {
            // 处理回车键
            wrap_region.findViewById<EditText>(R.id.editCustom)?.requestFocus()
        })
        // The pager is given a single page, wrap_region.
        val pages = mutableListOf<ViewGroup>()
        pages.add(wrap_region)
        ViewPagerAdapter(contentView, pages)


        contentView.offscreenPageLimit = 2 // 预加载左右两侧视图
        contentView.setPageTransformer(false, VerticalViewPagerTransformer()) // 竖直方向切换

        initRegion()
    }

    fun getWrapRegionView(): ViewGroup {
        return wrap_region
    }

    fun setCallQuitClick(callback: () -> Unit) {
        callQuitClick = callback
    }

    fun setItemClickLanguage(callback: (ItemData) -> Unit) {
        itemClickLanguage = callback
    }

    fun setItemClickRegion(callback: (ItemData) -> Unit) {
        itemClickRegion = callback
    }

    private fun initRegion() {
        // Reads the saved config as JSON. If nothing is saved, the result may be null, which the
        // ?.let below skips, so the default entry stays selected.
        val xgpConfigInfo =
            GsonUtils.fromJson(SPUtils.getInstance("XGP_Config").getString("XGPConfigInfo", ""), XGPConfigInfo::class.java)
        recyclerView = wrap_region.findViewById(R.id.recyclerView)
        // Adds an 8-unit adaptive gap above every row, and a 36-unit gap below the last adapter
        // position.
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = 8.toAdaptiveSize().toPx()
                // 最后一个 item 留出底部空间，避免被遮挡
                if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                    outRect.bottom = 36.toAdaptiveSize().toPx()
                }

            }
        })
        recyclerView!!.linear().setup {
            addType<ItemData>(R.layout.bussiness_item_region)
            onBind {
                // A row draws a focus border while it has focus and clears the border when focus
                // leaves.
                itemView.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        v.setFocusBorder(8.toAdaptiveSize().toPx())
                    } else {
                        v.clearFocusBorder()
                    }
                }
                val data = getModel<ItemData>()
                findView<TextView>(R.id.tvTitle).text = data.title

                // Only the selected row shows the enter icon; the other rows get no background.
                findView<ImageView>(R.id.checkbox).background =
                    if (!data.isSelected) null else ResourcesCompat.getDrawable(
                        context.resources, R.drawable.bussiness_ic_enter, context.theme
                    )

                // A row switches to edit mode only when it is both selected and editing: the input
                // container and OK icon show and the title hides.
                if (data.isSelected && data.isEditing) {
                    findView<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
                    findView<ImageView>(R.id.ivOk).visibility = View.VISIBLE
                    findView<TextView>(R.id.tvTitle).visibility = View.GONE
                } else {
                    findView<FrameLayout>(R.id.fragment_container).visibility = View.GONE
                    findView<ImageView>(R.id.ivOk).visibility = View.GONE
                    findView<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                }
            }
            onClick(R.id.adapter_item_view) {
                val data = getModel<ItemData>()
                // Clicking the row that is already selected does not report it again. A created
                // row enters edit mode unless it is already editing with a non-empty value, and
                // then the list redraws.
                if (data.isSelected) {
                    if (data.created && (!data.isEditing || TextUtils.isEmpty(
                            data.value
                        ))
                    ) {
                        data.isEditing = true
                    }
                    recyclerView?.adapter?.notifyDataSetChanged()
                    return@onClick
                }
                // Selection is exclusive: every cached entry is cleared before the clicked entry
                // is marked.
                items.forEach {
                    if (it is ItemData) {
                        it.isSelected = false
                        it.isEditing = false
                    }
                }
                data.isSelected = true
                // A created row with no value yet opens straight into edit mode when it is first
                // selected.
                if (data.created && !data.isEditing && TextUtils.isEmpty(
                        data.value
                    )
                ) {
                    data.isEditing = true
                }
                // Each position is refreshed one at a time rather than with notifyDataSetChanged.
                recyclerView?.models?.forEachIndexed { index, _ ->
                    recyclerView?.adapter?.notifyItemChanged(index)
                }
                itemClickRegion?.invoke(data)
            }

            // Confirms the IP typed into the row's editCustom field. Empty text just leaves edit
            // mode. An invalid IP, or one already in the list, shows a toast and leaves the row
            // unchanged.
            onClick(R.id.ivOk) {
                val edit = findView<EditText>(R.id.editCustom)
                if (edit.text.isNullOrEmpty()) {
                    val data = getModel<ItemData>()
                    data.isEditing = false
                    recyclerView?.adapter?.notifyDataSetChanged()
                    return@onClick
                }
                if (!CommonUtil.isValidIp(edit.text.toString())) {
                    Toaster.show(context.getString(com.xj.language.R.string.bussiness_str_isvalid_ip))
                    return@onClick
                }

                // Duplicates are checked against the adapter's current models, by exact match on
                // value.
                if (containsIp(recyclerView?.models, edit.text.toString())) {
                    Toaster.show(context.getString(com.xj.language.R.string.bussiness_str_repeat_ip))
                    return@onClick
                }

                val data = getModel<ItemData>()
                // As with a row click, every entry is deselected and taken out of edit mode first,
                // so only the confirmed row ends up selected.
                recyclerView?.models?.forEach {
                    if (it is ItemData) {
                        it.isSelected = false
                        it.isEditing = false
                    }
                }
                data.isSelected = true
                if (data.created) {
                    data.isEditing = false
                }

                data.title = Utils.getApp().getString(com.xj.language.R.string.bussiness_custom) + "(" + edit.text + ")"
                data.value = edit.text.toString()
                recyclerView?.adapter?.notifyDataSetChanged()
                itemClickRegion?.invoke(data)
            }
        }

        // With no item animator, the frequent notify calls redraw rows without change animations.
        recyclerView?.itemAnimator = null

        // The list starts with five preset entries typed 0 to 4, and the first one, with value
        // "off", is selected. submitCustomIp finds the custom entry by type 5.
        val defaultData = ItemData(
            Utils.getApp().getString(com.xj.language.R.string.bussiness_default), "off", 0
        ).apply {
            isSelected = true
        }

        val data1 = ItemData(
            Utils.getApp().getString(com.xj.language.R.string.bussiness_region_japan), "203.0.113.1", 1
        )

        val data2 = ItemData(
            Utils.getApp().getString(com.xj.language.R.string.bussiness_region_korea), "203.0.113.2", 2
        )

        val data3 = ItemData(
            Utils.getApp().getString(com.xj.language.R.string.bussiness_region_us), "203.0.113.3", 3
        )

        val data4 = ItemData(
            Utils.getApp().getString(com.xj.language.R.string.bussiness_region_brazil), "203.0.113.4", 4
        )

        val set = mutableListOf(defaultData, data1, data2, data3, data4)
        var selectIndex = -1
        // Restores the earlier choice only when the config exists and its region JSON is not
        // empty. Otherwise the default entry stays selected and selectIndex stays -1.
        xgpConfigInfo?.let { config ->
            if (config.region.isNotEmpty()) {
                Log.d("initRegion", "region:${config.region}")
                val oldItemData = GsonUtils.fromJson(config.region, ItemData::class.java)
                // 通过 oldItemData 的 created 标识来表示是不是自定义 ip
                if (oldItemData.created) {
                    // The stored custom entry is appended. Then each entry whose created flag
                    // equals the stored one takes the saved regionCustom IP and is selected, and
                    // every other entry is deselected. selectIndex ends at the last match.
                    set.add(oldItemData)
                    set.forEachIndexed { index, data ->
                        if (oldItemData.created == data.created) {
                            data.title = Utils.getApp().getString(com.xj.language.R.string.bussiness_custom) + "(" + config.regionCustom + ")"
                            data.value = config.regionCustom
                            data.isSelected = true
                            selectIndex = index
                        } else {
                            data.isSelected = false
                        }
                    }
                } else {
                    // Otherwise, a non-created entry whose value equals the stored value is
                    // selected. For example, a stored value equal to data2's gives selectIndex 2,
                    // provided data2 is not created. Created entries only pick up regionCustom as
                    // their title and value.
                    set.forEachIndexed { index, data ->
                        data.isSelected =
                            data.value == oldItemData.value && !data.created
                        if (config.regionCustom.isNotEmpty() && data.created) {
                            data.title = Utils.getApp().getString(com.xj.language.R.string.bussiness_custom) + "(" + config.regionCustom + ")"
                            data.value = config.regionCustom
                        }
                        if (data.isSelected) {
                            selectIndex = index
                        }
                    }
                }
            }
        }

        recyclerView?.models = set

        // The scroll is posted so it runs after the new models are laid out. A selectIndex of -1
        // means no entry matched, so the list is not scrolled.
        recyclerView?.post {
            if (selectIndex != -1) {
                recyclerView?.scrollToPosition(selectIndex)
            }
        }

        // items caches the same entries for the search filter and the duplicate-IP check in
        // submitCustomIp.
        items.clear()
        items.addAll(set)

        val editCustom = wrap_region.findViewById<EditText>(R.id.editCustom)
        // The search action, or a SEARCH key-down, runs the debounced filter and consumes the
        // event. IME_ACTION_PREVIOUS only hides the keyboard. Any other action returns false and
        // is left to default handling.
        editCustom.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return@setOnEditorActionListener applySearch(editCustom.text.toString())
            }
            if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                (Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(editCustom.windowToken, 0)
            }
            return@setOnEditorActionListener false
        }

        val editText = wrap_region.findViewById<EditText>(R.id.editCustomIp)

        // Done, or an Enter key-down, submits the typed IP, and the listener returns
        // submitCustomIp's result. IME_ACTION_PREVIOUS only hides the keyboard.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                return@setOnEditorActionListener submitCustomIp(editText.text.toString())
            }
            if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                (Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(editText.windowToken, 0)
            }
            return@setOnEditorActionListener false
        }

    }

    /**
     * 收起键盘，记录去除首尾空白后的搜索内容，并延迟执行过滤
     */
    private fun applySearch(text: String): Boolean {
        KeyboardUtils.hideSoftInput(wrap_region.findViewById<EditText>(R.id.editCustom))
        // Trimming with it <= ' ' removes spaces and control characters at both ends, so "  ab "
        // searches for "ab".
        userInput = text.trim { it <= ' ' }

        VUiKit.removeCallbacks(searchRunnable)
        VUiKit.postDelayed(500L, searchRunnable) // 500ms 防抖延迟
        return true
    }

    private fun containsIp(list: List<Any?>?, editTextString: String): Boolean {
        // A null list gives false. Only ItemData entries are compared, by exact match on value.
        return list?.filterIsInstance<ItemData>()?.any { it.value == editTextString } ?: false
    }

    /***
     * @description 处理 `done` 事件，判断输入的 IP 值是否合法，并根据情况进行自定义 IP 项的添加或更新，同时处理自动选中项和滚动操作
     * @return 如果输入的 IP 无效，返回 `true`，表示提交失败，同时显示错误提示；如果输入有效，返回 `false`，表示提交成功，同时进行后续处理，如添加新自定义项或更新现有项，并滚动到最后一项
     */
    private fun submitCustomIp(eidt: String): Boolean {
        // Each rejection shows a toast and returns true, so the editor event counts as handled.
        if (eidt.isEmpty()) {
            Toaster.show(context.getString(com.xj.language.R.string.bussiness_enter_ip_address))
            return true
        }

        if (!CommonUtil.isValidIp(eidt)) {
            Toaster.show(context.getString(com.xj.language.R.string.bussiness_str_isvalid_ip))
            return true
        }

        // This duplicate check reads the items cache, not the adapter models.
        if (containsIp(items, eidt)) {
            Toaster.show(context.getString(com.xj.language.R.string.bussiness_str_repeat_ip))
            return true
        }

        Log.i("handleDoneEvent", "handleDoneEvent: $eidt")
        if (recyclerView?.adapter == null || recyclerView?.models == null) {
            return true
        }
        var oldItemData: ItemData? = null
        // Finds the custom entry by type 5, taking the last one if there are several, while
        // clearing selection and editing on every cached entry.
        items.forEach {
            if (it is ItemData) {
                if (it.type == 5) {
                    oldItemData = it
                }
                it.isSelected = false
                it.isEditing = false
            }
        }

        // If there is no custom entry yet, a new one is appended to both the adapter models and
        // items. Otherwise the existing entry is rewritten in place and selected.
        if (oldItemData == null) {
            val newItem = ItemData(
                "${Utils.getApp().getString(com.xj.language.R.string.bussiness_custom)}(${eidt})", eidt, 5, true, true, false
            )
            oldItemData = newItem
            recyclerView?.addModels(listOf(newItem))
            items.add(newItem)
        } else {
            oldItemData?.title = "${Utils.getApp().getString(com.xj.language.R.string.bussiness_custom)}(${eidt})"
            oldItemData?.value = eidt
            oldItemData?.isSelected = true
            oldItemData?.created = true
            oldItemData?.isEditing = false
        }
        recyclerView?.adapter?.notifyDataSetChanged()
        // This is posted so the callback and the scroll run after the refresh. The scroll targets
        // the last adapter position, where a newly appended custom entry sits.
        recyclerView?.post {
            itemClickRegion?.invoke(oldItemData!!)
            // 滚动到最后一项
            recyclerView?.let {
                it.scrollToPosition(it.adapter?.itemCount!! - 1)
            }
        }

        return false
    }
}
