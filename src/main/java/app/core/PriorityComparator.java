/*
 * Orders CandidateKeyboard objects by ascending limit: limits 3 and 7 give -4, so 3 sorts first.
 */
package app.core;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        CandidateKeyboard candidateKeyboard = (CandidateKeyboard) obj;
        CandidateKeyboard candidateKeyboard2 = (CandidateKeyboard) obj2;
        return candidateKeyboard.limit - candidateKeyboard2.limit;
    }
}
