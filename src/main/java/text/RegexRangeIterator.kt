/*
 * Splits source.input lazily into the index ranges between separator matches. hasNext and next
 * call advance only when state is -1. advance asks nextMatch for a (start, length) pair and stores
 * one range in current. When no match is left, or the limit is reached, the text from nextStart to
 * the end becomes the final range. position then becomes -1, so the following advance sets state 0
 * and iteration ends.
 */
package text

import split.SplitInput
import java.util.NoSuchElementException

/** 按 nextMatch 返回的 (起点, 长度) 依次切出分隔符之间的下标区间。 */
class RegexRangeIterator(private val source: SplitInput) : Iterator<IntRange> {
    /**
     * startIndex is clamped into 0..input.length, so a negative or too-large start cannot index
     * outside the input.
     */
    private var nextStart = source.startIndex.coerceIn(0, source.input.length)
    private var position = nextStart
    private var matchCount = 0
    private var current: IntRange? = null
    private var state = -1 // -1 未推进，0 结束，1 有 current

    private fun advance() {
        if (position < 0) {
            state = 0
            current = null
            return
        }
        val input = source.input
        // matchCount only counts when limit > 0. With limit 2, the first advance makes it 1 and
        // splits at a match, and the second makes it 2 and emits the tail, so at most limit ranges
        // result.
        if (source.limit > 0 && ++matchCount >= source.limit || position > input.length) {
            position = -1
            current = nextStart..input.lastIndex
            state = 1
            return
        }

        val match = source.nextMatch(input, position)
        if (match == null) {
            position = -1
            current = nextStart..input.lastIndex
            state = 1
            return
        }

        // This guards match.first - 1 against underflow.
        current = if (match.first <= Int.MIN_VALUE) {
            IntRange.EMPTY
        } else {
            nextStart..(match.first - 1)
        }
        nextStart = match.first + match.second
        // After an empty match, the search moves one index on, or the same empty match would be
        // found again forever.
        position = nextStart + if (match.second == 0) 1 else 0
        state = 1
    }

    override fun hasNext(): Boolean {
        if (state == -1) advance()
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) advance()
        if (state == 0) throw NoSuchElementException()
        val result = current!!
        current = null
        state = -1
        return result
    }
}
