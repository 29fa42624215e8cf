/*
 * Backs a user's profile page. It pages through that user's footprint items by offset, groups them
 * by upload day and keeps the upload and unread counts in LiveData. getProfile fills both counts,
 * while delete and identified keep dataList and totalCount in step and republish the list. userId
 * must be set before loading, because both the footprint and profile requests read it.
 */
package com.zaldanor.app.vm.main

import androidx.lifecycle.MutableLiveData
import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.ErrorHandler
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.ItemRepository
import com.zaldanor.data.repository.UserRepository
import com.mirivex.generatedAPI.api.item.GetFootprintItemsMessage
import com.mirivex.generatedAPI.api.item.HideFootprintItemMessage
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.user.ProfileMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Calendar

class MeViewModel : PageableViewModel<GetFootprintItemsMessage, Item>() {
    var userId: Long = 0

    val totalCount = MutableLiveData<Int?>()
    var unreadCount = MutableLiveData<Int?>()
    /**
     * Returns false when no user is signed in or when the signed-in user has a different id. The
     * local userId shadows the field, which is why the field is first copied to currentUserId.
     */
    fun isSelf(): Boolean {
        val currentUserId = userId
        val user = AppViewModel.getInstance().user.value
        val userId = user?.userId
        return userId != null && currentUserId == userId
    }

    override fun getApiClass(): Class<GetFootprintItemsMessage> {
        return GetFootprintItemsMessage::class.java
    }

    override fun getItemClass(): Class<Item> {
        return Item::class.java
    }

    override fun getItemId(item: Item): Any {
        return item.itemId
    }

    override fun loadData(page: Int): Observable<Resource<GetFootprintItemsMessage>> {
        // Page 0 starts at 0, and later pages start at the number of items already held, with a
        // fixed 15. For example, when 30 items are held, the next page asks from 30.
        return ItemRepository.getInstance().getFootprintItems(userId.toInt(), if (page == 0) 0 else dataList.size, 15)
    }

    override fun parseData(data: GetFootprintItemsMessage?): List<Item>? {
        return data?.items
    }

    fun getGroup(item: Item): YearMonthDay {
        // Calendar.MONTH is zero-based, so January gives month 0, and getInstance uses the
        // device's default time zone.
        val calendar = Calendar.getInstance()
        calendar.time = item.uploadDate
        return YearMonthDay(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun getProfile(): Disposable {
        return UserRepository.getInstance().profile(userId)
                .subscribe(
                        {
                            totalCount.value = it?.data?.uploadCount
                            unreadCount.value = it?.data?.unreadCount
                            getObservable<ProfileMessage>().value = it
                        },
                        {
                            getObservable<ProfileMessage>().value = ErrorHandler.handleError(it)
                        }
                )
    }

    fun delete(item: Item): Disposable {
        return ItemRepository.getInstance().hideFootprint(item.itemId)
                .subscribe(
                        {
                            // The count is lowered only while it is above 0, so it never turns
                            // negative here.
                            val count = totalCount.value ?: 0
                            if (count > 0) {
                                totalCount.value = count - 1
                            }
                            // The item to drop is found from the item_id in the reply, not from
                            // the argument, which the lambda's own item shadows. If that key is
                            // absent or not a Long, the cast gives null.
                            val itemId = it.data?.params?.get("item_id") as? Long
                            val item = dataList.find { item -> item.itemId == itemId }
                            if (item != null) {
                                dataList.remove(item)
                            }
                            // A copy is published here, whereas identified publishes dataList
                            // itself.
                            getListObservable<Item>().value = Resource.success(dataList.toList())
                            getObservable<HideFootprintItemMessage>().value = it
                        },
                        {
                            getObservable<HideFootprintItemMessage>().value = ErrorHandler.handleError<HideFootprintItemMessage?>(it)
                        }
                )
    }

    fun identified(item: Item) {
        dataList.add(0, item)
        getListObservable<Item>().value = Resource.success(dataList)
        // A null count becomes 1; any other count rises by one.
        totalCount.value = totalCount.value?.let { it + 1 } ?: 1
    }

    /**
     * Day key for grouping. equals and hashCode cover all three fields, so items from the same day
     * map to one key in maps and sets.
     */
    class YearMonthDay(val year: Int, val month: Int, val day: Int) {
        override fun equals(other: Any?): Boolean {
            if (other is YearMonthDay) {
                return (this.year == other.year &&
                        this.month == other.month &&
                        this.day == other.day)
            }
            return false
        }

        override fun hashCode(): Int {
            // For example, with year 1, month 2 and day 3: 17·31+1=528, 528·31+2=16370,
            // 16370·31+3=507473.
            var result = 17
            result = 31 * result + year
            result = 31 * result + month
            result = 31 * result + day
            return result
        }
    }
}
