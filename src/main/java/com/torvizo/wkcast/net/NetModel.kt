/*
 * One website tile of the home grid that is also a stored record. The name, icon, router, validity
 * and play count are saved, while the list id and the order live only in memory. The router
 * decides whether the tile is an ad slot, and that sets both its span and its adapter item type.
 */
package com.torvizo.wkcast.net

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orm.dsl.Column
import com.orm.dsl.Ignore
import com.torvizo.wkcast.ad.ads.AdConfig
import com.torvizo.wkcast.dbmodel.WkSugarRecord

/**
 * A website of the home grid, and its row in the play-count table. An entry whose router is an
 * AdMob unit id is an ad slot, which fills a whole row of the grid.
 */
class NetModel() : WkSugarRecord(), MultiItemEntity {

    /**
     * Fields marked Ignore are not stored, so a record read back from the table has an empty id
     * and an order of 0.
     */
    @field:Ignore
    private var websiteId: String = ""
    var netName: String = ""
    var netPic: String = ""
    @field:Column(name = "NET_ADDR")
    var router: String = ""
    @field:Ignore
    var order: Int = 0
    @field:Ignore
    var originalOrder: Int = 0
    @field:Column(name = "IS_VALID")
    var valid: Boolean = true
    var playerCount: Int = 0

    /**
     * The website's id in the list it came from, not the record's own id.
     */
    val id: String
        @JvmName("getWebsiteId") get() = websiteId

    val isAd: Boolean
        get() = AdConfig.isAdMobUnit(router)

    /**
     * In the 5-column grid an ad spans all 5 cells, while a website takes 1.
     */
    val spanSize: Int
        get() = if (isAd) GRID_COLUMNS else 1

    /** 0 for a website, 1 for an ad slot, as the home grid's adapter lays them out. */
    override val itemType: Int
        get() = if (isAd) 1 else 0

    constructor(name: String, icon: String, router: String) : this() {
        netName = name
        netPic = icon
        this.router = router
    }

    constructor(id: String, name: String, icon: String, router: String, order: Int) : this(name, icon, router) {
        websiteId = id
        this.order = order
        originalOrder = order
    }

    fun checkRight(): Boolean = !TextUtils.isEmpty(netName) && !TextUtils.isEmpty(router)

    private companion object {
        const val GRID_COLUMNS = 5
    }
}
