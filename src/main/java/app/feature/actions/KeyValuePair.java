/*
 * Immutable pair of a question string and an answer string. Two pairs are equal when both texts
 * match. The hash combines the two texts, and toString prints both.
 */
package app.feature.actions;

import kotlin.jvm.internal.Intrinsics;

public final class KeyValuePair {
    public final String question;
    public final String answer;

    public KeyValuePair(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair keyValuePair = (KeyValuePair) obj;
        return Intrinsics.areEqual(this.question, keyValuePair.question) && Intrinsics.areEqual(this.answer, keyValuePair.answer);
    }

    @Override
    public final int hashCode() {
        // For example, the result is the answer's hash plus 31 times the question's hash.
        return this.answer.hashCode() + (this.question.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Item(q=" + this.question + ", a=" + this.answer + ")";
    }
}
