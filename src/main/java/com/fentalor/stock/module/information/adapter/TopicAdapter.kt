/*
 * Shows a list of topics in item_topic rows; each holder binds its topic, and tapping a row opens
 * that topic's detail page in CommonWebViewActivity with an empty title. The list is held as given
 * and never changed here.
 */
package com.fentalor.stock.module.information.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.api.response.Topic
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.yx.basic.common.HttpDomainPath

class TopicAdapter(
    private var context: Context,
    private var topics: List<Topic>,
    private var callback: Consumer<Topic>
) : RecyclerView.Adapter<TopicHolder>() {

    override fun getItemCount(): Int {
        return topics.size

    }

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        holder.bind(topics[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): TopicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false)
        val holder = TopicHolder(callback, view)
        view.setOnClickListener {
            // The position is read at tap time rather than at creation, since one holder is reused
            // for many rows; getOrNull turns a missing position such as -1 into no action.
            val adapterPosition = holder.adapterPosition
            topics.getOrNull(adapterPosition)?.let {
                CommonWebViewActivity.start(
                    context,
                    "",
                    HttpDomainPath.buildWebUrl(String.format("/hqzx/smart/topic.html#/detail/%s", it.topic_id))
                )
            }
        }
        return holder
    }

}
