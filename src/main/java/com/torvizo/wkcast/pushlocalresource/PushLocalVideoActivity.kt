package com.torvizo.wkcast.pushlocalresource

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.squareup.otto.Subscribe
import com.torvizo.wkcast.activity.BaseActionBarActivity
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.main.PushVideoAdapter

/**
 * The phone's videos, with their thumbnails; a tap casts the video to the TV.
 */
@Route(path = "/page/localvideo")
class PushLocalVideoActivity : BaseActionBarActivity() {

    private val adapter = PushVideoAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.local_video_title)
        val list = RecyclerView(this)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val entry = adapter.getItem(position)
            castToTv(this, Video(localUrl(entry.path), entry.name))
        }
        setContentView(list)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getInstance().register(this)
        LocalMediaManager.getInstance().loadMediaFiles(this, false)
    }

    override fun onPause() {
        EventBus.getInstance().unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onVideos(event: LocalMediaManager.VideoListEvent) {
        adapter.setList(event.videos)
    }
}
