/*
 * Orders HistoryRecordVO items by visitTime descending, comparing the strings lexically; a null
 * time becomes empty and sorts last.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.HistoryRecordVO

/** 按浏览时间降序排序 */
class HistoryTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val time2 = (o2 as HistoryRecordVO).visitTime.orEmpty()
        val time1 = (o1 as HistoryRecordVO).visitTime.orEmpty()
        return time2.compareTo(time1)
    }
}
