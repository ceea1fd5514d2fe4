/*
 * Pairs a period key with its label and price text, the element type of Plan.tiers.
 */
package cn.melvetec.lgxw.model

data class PlanTier(
    val periodKey: String,
    val label: String,
    val priceText: String,
)
