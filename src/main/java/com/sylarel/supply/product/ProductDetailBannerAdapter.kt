/*
 * Feeds a product-detail BannerPager with image and video slides built from DetailBannerBean
 * items. addDatas replaces the list that getItemCount and onBindViewHolder read. Each bind loads
 * the bean's url with Glide, and beans whose type is not 0 go through playVideo, which sets up the
 * holder's video player with subUrl and shows it in place of the image. mVideoView is shared state
 * that every bind overwrites, so it points at the video view of the most recently bound slide;
 * setNeedReStart relies on it before releasing videos. Image clicks are forwarded by position to
 * the listener given to setBannerClickImpl.
 */
package com.sylarel.supply.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sylarel.supply.R
import com.sylarel.supply.product.bean.DetailBannerBean
import com.sylarel.ywcommonview.widget.banner.BannerPager
import com.sylarel.ywcommonview.widget.video.JCVideoPlayer
import com.sylarel.ywcommonview.widget.video.JCVideoPlayerStandard

class ProductDetailBannerAdapter(context: Activity) : BannerPager.BannerAdapter<BannerPager.BannerViewHolder>() {

    private val mContext: Activity
    private var mBannerDatas = ArrayList<DetailBannerBean>()
    private var mVideoView: JCVideoPlayerStandard? = null
    private var mPlaying: Boolean = false
    private var mPauseed: Boolean = false
    private var mNeedReStart: Boolean = false
    /**
     * Used as both the width and the height of the video view in playVideo, so the default gives a
     * 500 by 500 player until setVideoWidth changes it.
     */
    private var mWidth = 500
    private var mBannerImpl: BannerClickImpl? = null
    init {
        mContext = context
    }

    fun setVideoWidth(width: Int) {
        this.mWidth = width
    }

    /**
     * Always stores the flag, but resets the playing and paused flags and releases every
     * JCVideoPlayer video only when position is 0 and some slide has already bound a video view.
     */
    fun setNeedReStart(reStart: Boolean, position: Int) {
        mNeedReStart = reStart
        if (position == 0 && mVideoView != null) {
            mPlaying = false;
            mPauseed = false;
            JCVideoPlayer.releaseAllVideos();
        }

    }

    fun setBannerClickImpl(impl: BannerClickImpl) {
        mBannerImpl = impl
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): BannerPager.BannerViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val listitemView = inflater.inflate(R.layout.layout_detail_banner_item, parent, false)
        return BannerPager.BannerViewHolder(listitemView)
    }

    override fun onBindViewHolder(vh: BannerPager.BannerViewHolder, position: Int) {
        val bean = mBannerDatas[position]
        val imageView = vh.getView<ImageView>(R.id.iv_img)
        val playView = vh.getView<ImageView>(R.id.iv_play)
        mVideoView = vh.getView(R.id.video_view)
        Glide.with(mContext).load(bean.url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_default)).into(imageView)
        imageView.visibility = View.VISIBLE
        // Type 0 is a plain image slide; any other type is a video slide whose play icon is shown
        // here and then hidden again by playVideo.
        if (bean.type == 0) {
            playView.visibility = View.GONE
            if (null != mVideoView) {
                mVideoView!!.visibility = View.GONE
            }
        } else {
            playView.visibility = View.VISIBLE
            if (null != mVideoView) {
                mVideoView!!.visibility = View.GONE
            }
            playVideo(vh, bean)
        }
        // Video slides hide this image in playVideo, so in practice only image slides report
        // clicks.
        imageView.setOnClickListener {
            if (mBannerImpl != null) {
                mBannerImpl?.bannerClick(position)
            }
        }
    }


    fun addDatas(datas: ArrayList<DetailBannerBean>) {
        mBannerDatas.clear()
        mBannerDatas.addAll(datas)
    }

    override fun getItemCount(): Int {
        return mBannerDatas.size
    }


    private fun playVideo(holder: BannerPager.BannerViewHolder, data: DetailBannerBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        val playView = holder.getView<ImageView>(R.id.iv_play)
        //播放
        if (null != mVideoView) {
            mVideoView!!.setUp(data.subUrl
                    , JCVideoPlayer.SCREEN_LAYOUT_LIST
                    , "")
        }
        if (null != mVideoView) {
            mVideoView!!.setCoverImageViewData(data.url)
        }
        imageView.visibility = View.GONE
        playView.visibility = View.GONE
        playView.setImageResource(R.drawable.ic_detail_play_pause)


        if (null != mVideoView) {
            mVideoView!!.visibility = View.VISIBLE
        }
        if (null != mVideoView) {
            // If the view has no layout params yet, the safe call skips sizing and the player
            // keeps its layout size.
            mVideoView!!.layoutParams?.height = mWidth
        }
        if (null != mVideoView) {
            mVideoView!!.layoutParams?.width = mWidth
        }
    }

    interface BannerClickImpl {
        fun bannerClick(position: Int)
    }
}
