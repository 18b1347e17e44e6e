/*
 * Splits a string into tokens separated by any character in a delimiter set, through both the
 * hasMoreTokens/nextToken calls and the Enumeration interface. hasMoreTokens skips delimiters and
 * caches the next token start in nextStart, which nextToken reuses instead of scanning again.
 * nextToken then resets nextStart to -1. maxDelim lets both scans accept any character above the
 * largest delimiter without a set lookup.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class TokenEnumerator implements Enumeration {
    private int position = 0;
    private int nextStart = -1;
    private int length;
    private String input;
    private String delimiters;
    private boolean returnDelims;
    private boolean skipPending = false;
    private char maxDelim;

    private void computeMaxDelim() {
        if (this.delimiters == null) {
            this.maxDelim = 0;
        } else {
            char c = 0;

            for (int i = 0; i < this.delimiters.length(); ++i) {
                char ch;
                // Keeps the largest character code in the set; for " ,;" the loop ends holding
                // ';'.
                if (c < (ch = this.delimiters.charAt(i))) {
                    c = ch;
                }
            }

            this.maxDelim = c;
        }
    }

    private TokenEnumerator(String input, String delimiters, boolean returnDelims) {
        this.input = input;
        this.length = input.length();
        this.delimiters = delimiters;
        this.returnDelims = returnDelims;
        this.computeMaxDelim();
    }

    public TokenEnumerator(String input, String delimiters) {
        this(input, delimiters, false);
    }

    private int skipDelimiters(int start) {
        if (this.delimiters == null) {
            throw new NullPointerException();
        } else {
            int pos;
            char ch;
            // Advances past a run of delimiters; when returnDelims is set it does not move, so
            // delimiters can come back as tokens.
            for (pos = start; !this.returnDelims && pos < this.length && (ch = this.input.charAt(pos)) <= this.maxDelim && this.delimiters.indexOf(ch) >= 0; ++pos) {
            }

            return pos;
        }
    }

    private int scanToken(int start) {
        int pos;
        char ch;
        // Stops at the first delimiter or at the end of input.
        for (pos = start; pos < this.length && ((ch = this.input.charAt(pos)) > this.maxDelim || this.delimiters.indexOf(ch) < 0); ++pos) {
        }

        char delim;
        // A token that would be empty because it starts on a delimiter becomes that single
        // delimiter.
        if (this.returnDelims && start == pos && (delim = this.input.charAt(pos)) <= this.maxDelim && this.delimiters.indexOf(delim) >= 0) {
            ++pos;
        }

        return pos;
    }

    public final boolean hasMoreTokens() {
        this.nextStart = this.skipDelimiters(this.position);
        return this.nextStart < this.length;
    }

    public final String nextToken() {
        // For "a,,b" with delimiter ",", after "a" the position 1 skips to 3, giving "b".
        this.position = this.nextStart < 0 || this.skipPending ? this.skipDelimiters(this.position) : this.nextStart;
        this.skipPending = false;
        this.nextStart = -1;
        // Reached when only delimiters remain.
        if (this.position >= this.length) {
            throw new NoSuchElementException();
        } else {
            int start = this.position;
            this.position = this.scanToken(this.position);
            return this.input.substring(start, this.position);
        }
    }

    public final boolean hasMoreElements() {
        return this.hasMoreTokens();
    }

    public final Object nextElement() {
        return this.nextToken();
    }
}
