package split

/** 待切分的输入：从 startIndex 起最多切 limit 段，nextMatch 给出下一个分隔符的 (起点, 长度)。 */
class SplitInput(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?,
)
