/*
 * Shows one CloudSettingEntity's setting items in a list, and leaves each row's layout choice and
 * binding to CloudSettingItemViewModel. initArguments reads gameId and gameName from the arguments
 * and passes the entity and id to the view model. It also gives recyclerView and secondRv the same
 * adapter setup, while initData fills only recyclerView. A CloudSettingPageBackPressed event that
 * arrives while scrollView is visible slides scrollView out and the list back in, then refocuses a
 * row. onResume and onPause activate or deactivate the view model and record pageState.
 */
package com.xj.cloud.ui.setting

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.drake.brv.BindingAdapter
import com.drake.brv.DefaultDecoration
import com.drake.brv.utils.divider
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.channel.receiveEvent
import com.xj.base.base.fragment.BaseVmFragment
import com.xj.base.ext.gone
import com.xj.cloud.R
import com.xj.cloud.bean.CloudSettingPageBackPressed
import com.xj.cloud.data.model.entity.CloudSettingEntity
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.databinding.CloudFragmentSettingBinding
import com.xj.cloud.vm.CloudSettingItemViewModel
import com.xj.common.utils.LogA
import com.xj.common.utils.VUiKit

class CommCloudSettingItemFragment(private val mEntity: CloudSettingEntity) :
    BaseVmFragment<CloudSettingItemViewModel, CloudFragmentSettingBinding>() {

    /**
     * Holds -1 before the first resume, 1 while resumed and 0 after a pause.
     */
    var pageState = -1

    private var mGameId = ""
    private var mGameName = ""


    override fun getLayoutId(): Int {
        return R.layout.cloud_fragment_setting
    }

    override fun getTitleRes(): Int {
        return 0
    }

    override fun initData() {
        getBinding().recyclerView.models = mEntity.items
    }

    override fun checkSettingType() {
        val id = mEntity.id
        if (id != CloudSettingEntity.TYPE_GENERAL) {
            CloudSettingEntity.TYPE_CONTROLLER
        }
    }

    override fun initArguments(bundle: Bundle?) {
        // Missing arguments fall back to empty strings, so the view model always gets a non-null
        // game id.
        mGameId = arguments?.getString("gameId") ?: ""
        mGameName = arguments?.getString("gameName") ?: ""
        getViewModel().setGameId(mEntity, mGameId)
        setupRecyclerView(getBinding().recyclerView)
        setupRecyclerView(getBinding().secondRv)
    }

    private fun setupRecyclerView(rv: RecyclerView) {
        rv.setItemAnimator(null)
        // Sets a vertical linear layout, adds the divider from addDivider and sets up the adapter
        // through setupAdapter.
        rv.linear().divider { addDivider(this) }.setup { setupAdapter(this, it) }
    }

    private fun setupAdapter(adapter: BindingAdapter, rv: RecyclerView) {
        // The view type of each CloudSettingItemEntity is the layout the view model returns for
        // item.type, so items of the same type share a layout.
        adapter.addType<CloudSettingItemEntity>(::getItemType)

        // 绑定视图
        adapter.onBind { onBindItem(this) }
    }

    private fun getItemType(item: CloudSettingItemEntity, index: Int): Int {
        return getViewModel().getItemLayout(item.type)
    }

    private fun onBindItem(holder: BindingAdapter.BindingViewHolder) {
        getViewModel().bindItem(holder, holder.getModel<CloudSettingItemEntity>())
    }

    private fun addDivider(divider: DefaultDecoration) {
        // Divider size 12; the true flag makes BRV read it as dp rather than pixels.
        divider.setDivider(12, true)
    }


    override fun initObserver() {
        receiveEvent<CloudSettingPageBackPressed> {
            // mScrollShown stays true until the delayed block runs, so a second back press during
            // the 500 ms animation does not start it again.
            if (getBinding().scrollView.visibility == View.VISIBLE && !mScrollShown) {
                mScrollShown = true
                // Slides scrollView one screen width off to the right while recyclerView returns
                // to x 0, both over mAnimDuration.
                getBinding().scrollView.animate().translationX(ScreenUtils.getScreenWidth().toFloat()).setDuration(mAnimDuration).start()
                getBinding().recyclerView.animate().translationX(0f).setDuration(mAnimDuration).start()
                selectRvItem(getBinding().recyclerView, mSelectedPosition)
                // After the animation time, the final positions are also set directly, scrollView
                // is hidden and the activity accepts back presses again.
                VUiKit.postDelayed(mAnimDuration) {
                    getBinding().scrollView.gone()
                    getBinding().scrollView.translationX = ScreenUtils.getScreenWidth().toFloat()
                    getBinding().recyclerView.translationX = 0f
                    CloudGameSettingActivity.setBackPressBlocked(false)
                    mScrollShown = false
                }
            }
        }
    }

    /**
     * 收起左侧设置菜单的时间, 单位ms
     */
    private val mAnimDuration = 500.toLong()
    /**
     * 是否收起左侧设置菜单
     */
    private var mScrollShown = false

    /**
     * onPause removes any pending post of this refresh.
     */
    private val mRefreshTask = Runnable {
        notifyListChanged()
    }

    fun notifyListChanged() {
        // Rebinds every row of recyclerView only; secondRv is not refreshed.
        getBinding().recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        resetState()
        getViewModel().activate()
        pageState = 1
    }

    override fun onPause() {
        super.onPause()
        getViewModel().deactivate()
        VUiKit.removeCallbacks(mRefreshTask)
        pageState = 0
    }

    /**
     * Row that gets focus when scrollView closes; it starts at 0.
     */
    private var mSelectedPosition = 0
    private fun selectRvItem(rv: RecyclerView, position: Int) {
        // The row is found by matching its index to position, so a position outside the models
        // focuses nothing.
        rv.models?.forEachIndexed { index, any ->
            if (index == position) {
                val holderRv = rv.findViewHolderForLayoutPosition(position)
                val holderRva = rv.findViewHolderForAdapterPosition(position)
                LogA.log("selectRvItem $holderRv , $holderRva")
                val findViewHolderForAdapterPosition = rv.findViewHolderForAdapterPosition(index)
                // If the row is not laid out, the holder is null and no view takes focus.
                findViewHolderForAdapterPosition?.itemView?.findViewById<View>(R.id.layout)
                    ?.requestFocus()
            }
        }
    }

    fun getEntity(): CloudSettingEntity {
        return mEntity
    }

    fun resetState() {
    }
}
