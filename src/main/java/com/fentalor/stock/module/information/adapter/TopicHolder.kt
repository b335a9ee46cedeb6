/*
 * Shows a topic's title and reports every bind to the callback. The callback therefore runs again
 * each time a recycled row is bound, not just once per topic.
 */
package com.fentalor.stock.module.information.adapter

import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.api.response.Topic

/**
 * A topic of the strip: its title; the callback hears of each topic shown.
 */
class TopicHolder(private val callback: Consumer<Topic>, view: View) : RecyclerView.ViewHolder(view) {

    fun bind(topic: Topic) {
        itemView.findViewById<TextView>(R.id.topic_title_tv).text = topic.title
        callback.accept(topic)
    }
}
