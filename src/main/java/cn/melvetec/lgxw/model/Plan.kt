/*
 * Holds a plan's display strings; periodKey defaults to month_price and tiers defaults to empty.
 */
package cn.melvetec.lgxw.model

data class Plan(
    val id: Int = 0,
    val sort: Int = 0,
    val name: String,
    val price: String,
    val period: String,
    val traffic: String,
    val speed: String,
    val features: List<String>,
    val periodKey: String = "month_price",
    val tiers: List<PlanTier> = emptyList(),
) {
    /**
     * Joins price and period with one space, so price "10" and period "/mo" give "10 /mo".
     */
    val priceText: String
        get() = "$price $period"
}
