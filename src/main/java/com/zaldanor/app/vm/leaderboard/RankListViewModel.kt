/*
 * Shows a ranking for rankType that loads in one request: maxPage is 1 and loadData ignores the
 * page number. parseData keeps every returned row in allItems but first hands back only the top
 * rows plus the caller's own row. loadAll publishes the full copy, and reload clears the flag so
 * the next load is trimmed again.
 */
package com.zaldanor.app.vm.leaderboard

import com.zaldanor.app.vm.PageableViewModel
import com.zaldanor.base.model.Resource
import com.zaldanor.data.repository.RankRepository
import com.mirivex.generatedAPI.api.config.GetRankDataMessage
import com.mirivex.generatedAPI.api.enums.RankType
import com.mirivex.generatedAPI.api.model.RankItem
import io.reactivex.Observable

class RankListViewModel : PageableViewModel<GetRankDataMessage, RankItem>() {
    lateinit var rankType: RankType

    private val allItems = mutableListOf<RankItem>()

    var loadAll = false
        private set

    override fun getItemId(item: RankItem): Any {
        return item.rankIndex
    }

    init {
        maxPage = 1
    }

    override fun loadData(page: Int): Observable<Resource<GetRankDataMessage>> {
        return RankRepository.getInstance().getRankData(rankType)
    }

    override fun getApiClass(): Class<GetRankDataMessage> {
        return GetRankDataMessage::class.java
    }

    override fun getItemClass(): Class<RankItem> {
        return RankItem::class.java
    }

    override fun parseData(data: GetRankDataMessage?): List<RankItem>? {
        val items = data?.items ?: return null
        allItems.clear()
        allItems.addAll(items)

        // With 10 rows and the caller's row at index 8, this returns rows 0 to 5 and then appends
        // row 8, giving 7. With 4 rows nothing is trimmed and loadAll turns true, so later loads
        // return every row.
        val itemToLoad = if (!loadAll && items.size > INIT_LOAD_COUNT) {
            items.subList(0, INIT_LOAD_COUNT)
        } else {
            loadAll = true
            items
        }

        val myRank = items.find { it.isMine }

        if (myRank != null && !itemToLoad.contains(myRank)) {
            itemToLoad.add(myRank)
        }

        return itemToLoad
    }

    fun loadAll() {
        loadAll = true
        getListObservable(RankItem::class.java).value = Resource.success(allItems)
    }

    override fun reload() {
        super.reload()
        loadAll = false
    }

    companion object {
        const val INIT_LOAD_COUNT = 6
    }
}
