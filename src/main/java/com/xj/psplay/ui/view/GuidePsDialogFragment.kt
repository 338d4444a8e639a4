/*
 * Shows a modal guide dialog that pages through a list of image-and-title entries passed in by
 * newInstance. The list travels as a serializable argument, is read back in onCreate, and then
 * feeds both the banner pager's adapter and the dot indicator in onCreateDialog. The on-screen
 * left and right arrows and the D-pad left and right keys all change pages, and a page-change
 * callback keeps the indicator in step. The back arrow and the back key dismiss the dialog, while
 * touches outside it do nothing. onCreateDialog must run before onStart, because onStart reads the
 * binding it assigns.
 */
package com.xj.psplay.ui.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import com.gyf.immersionbar.ImmersionBar
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.DialogGuideConnectPsBinding
import com.xj.base.ext.gone
import com.xj.base.sdkconfig.GlideApp
import com.xj.common.utils.d
import com.xj.common.utils.dp
import com.xj.psplay.ui.mode.entity.Ps5OpenDocEntity
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class GuidePsDialogFragment : DialogFragment() {

    /**
     * Null when the argument is missing or is not a list; the banner then gets null data and the
     * indicator is left unconfigured.
     */
    private var source: List<Ps5OpenDocEntity.DTO>? = null

    private lateinit var mDataBind: DialogGuideConnectPsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast yields null instead of throwing if the bundle holds something else under
        // ARG_SOURCE.
        source = arguments?.getSerializable(ARG_SOURCE) as? List<Ps5OpenDocEntity.DTO>

    }

    @SuppressLint("UseGetLayoutInflater")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Theme 0 lets the dialog take the default dialog theme from the activity's theme; all
        // setup happens inside this apply block, so the listeners below share one bannerView.
        val dialog = Dialog(requireActivity(), 0).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            // 1. 加载 binding
            val binding =
                DataBindingUtil.inflate<DialogGuideConnectPsBinding>(LayoutInflater.from(this@GuidePsDialogFragment.context), R.layout.dialog_guide_connect_ps, null, false)
            // The binding is assigned here and not in onCreateView, so onStart depends on
            // onCreateDialog having run first.
            mDataBind = binding

            setContentView(mDataBind.root)

            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 基本设置
                attributes.apply {
                    // Width is the dp_640 dimension in pixels and falls back to wrap-content only
                    // if the fragment has no context.
                    gravity = Gravity.CENTER

                    // 高度为 wrap_content，让内容决定大小
                    width = this@GuidePsDialogFragment.context?.resources?.getDimensionPixelSize(com.xj.base.R.dimen.dp_640) ?: WindowManager.LayoutParams.WRAP_CONTENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }

                // Writing the params object back through setAttributes is what makes the window
                // apply the changed gravity, width and height.
                attributes = attributes

                // 添加背景变暗
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                // 设置变暗程度（0.0-1.0）
                setDimAmount(0.8f)
            }


            // With cancel disabled, the dialog closes only through the back arrow and the BACK
            // branch of the key listener.
            setCancelable(false) // 禁止取消
            setCanceledOnTouchOutside(false)

            val bannerView = mDataBind.bannerView as BannerViewPager<Ps5OpenDocEntity.DTO>

            mDataBind.backIv.setOnClickListener {
                this@GuidePsDialogFragment.dismiss()
            }

            // Only ACTION_DOWN is handled, and returning true consumes the key, so the matching
            // ACTION_UP and every other key return false. For example, pressing D-pad right on
            // page 1 smoothly scrolls to page 2.
            setOnKeyListener { dialogInterface, keyCode, event ->
                Log.d("GuideConnectPsDialog", "keyCode: ${keyCode}  action: ${event.action}")
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                bannerView.setCurrentItem(bannerView.currentItem - 1, true)
                                true
                            }

                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                bannerView.setCurrentItem(bannerView.currentItem + 1, true)
                                true
                            }

                            KeyEvent.KEYCODE_BACK -> {
                                this@GuidePsDialogFragment.dismiss()
                                true
                            }

                            else -> false
                        }
                    }

                    else -> false
                }
            }


            // The adapter and the fragment lifecycle are attached before create(), and the list is
            // pushed with refreshData after it.
            bannerView.setAdapter(SimpleAdapter())
            bannerView.setLifecycleRegistry(lifecycle)
            bannerView.create()
            bannerView.refreshData(source)
            // Forwards scroll offsets and selections so that the indicator's slider follows the
            // pager.
            bannerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    mDataBind.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mDataBind.indicator.onPageSelected(position)
                }
            })

            // Sets up 8dp square sliders spaced 16dp apart, with one slider for each entry.
            source?.let {
                val indicatorView = mDataBind.indicator
                indicatorView.setSliderWidth(8.dp.toFloat(), 8.dp.toFloat())
                indicatorView.setSliderHeight(8.dp.toFloat())
                indicatorView.setSliderGap(16.dp.toFloat())
                indicatorView.setPageSize(it.size)
                indicatorView.notifyDataChanged()

                // 如果列表只有一项时,隐藏指示器
                if(it.size == 1){
                    // A single entry leaves nothing to page through, so the whole indicator row is
                    // hidden; an empty list keeps it visible.
                    mDataBind.indicatorLayout.gone()
                }
            }

            mDataBind.leftIv.d(200, 200)
            // The arrows step by one page, exactly as the D-pad keys do.
            mDataBind.leftIv.setOnClickListener {
                bannerView.setCurrentItem(bannerView.currentItem - 1, true)
            }


            mDataBind.rightIv.d(200, 200)
            mDataBind.rightIv.setOnClickListener {
                bannerView.setCurrentItem(bannerView.currentItem + 1, true)
            }


        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so the immersion bar setup is applied again each time the
        // dialog returns to the foreground.
        ImmersionBar.with(this).init()

        // Focus is then moved onto the content container so that D-pad presses start from there.
        Log.d("GuideConnectPsDialog", "onStart")

        //内容部分默认焦点
        mDataBind.commonFocusCl.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("GuideConnectPsDialog", "onViewCreated")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)

        Log.d("GuideConnectPsDialog", "show")
    }
    /**
     * Each page loads its entry's pic through Glide into banner_image and puts its title in
     * banner_title, using the same item layout for every view type.
     */
    class SimpleAdapter : BaseBannerAdapter<Ps5OpenDocEntity.DTO>() {
        override fun bindData(holder: BaseViewHolder<Ps5OpenDocEntity.DTO>, data: Ps5OpenDocEntity.DTO, position: Int, pageSize: Int) {
            GlideApp.with(holder.itemView.context).load(data.pic).into(holder.findViewById<ImageView>(R.id.banner_image))
            holder.findViewById<TextView>(R.id.banner_title).text = data.title
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.guide_conncet_ps_banner_item
        }

    }


    companion object {
        private const val ARG_SOURCE = "arg_source"
        /**
         * The list is copied into an ArrayList because putSerializable needs a Serializable value
         * and the List interface is not one; onCreate casts it back.
         */
        public fun newInstance(source: List<Ps5OpenDocEntity.DTO>): GuidePsDialogFragment {
            val fragment = GuidePsDialogFragment()
            val args = Bundle()
            args.putSerializable(ARG_SOURCE, ArrayList(source))
            fragment.arguments = args
            return fragment
        }
    }
}
