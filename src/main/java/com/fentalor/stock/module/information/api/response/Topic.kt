package com.fentalor.stock.module.information.api.response

/**
 * A news topic: its id (the topic page's) and title.
 */
class Topic(var topic_id: String? = null, var title: String? = null)
