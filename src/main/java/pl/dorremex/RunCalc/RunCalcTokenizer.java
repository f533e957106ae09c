/*
 * Splits a string on commas and returns only fields that are followed by a comma, so text after
 * the last comma is never returned.
 */
package pl.dorremex.RunCalc;

import java.util.NoSuchElementException;

public class RunCalcTokenizer {

    private String s;

    private int currentPosition;

    private int nextPosition;

    private static final String DELIMITER = ",";

    /**
     * Konstruktor.
     *
     * @param s
     */
    public RunCalcTokenizer(String s) {
        this.s = s;
        currentPosition = 0;
        nextPosition = s.indexOf(DELIMITER, 0);
    }

    public boolean hasNext() {
        // For "a,b,c", next returns "a" and then "b". After that hasNext is false, because no
        // comma follows c.
        return (nextPosition != -1 && currentPosition <= nextPosition);
    }

    public String next() throws NoSuchElementException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String field;

        // Adjacent commas give an empty field.
        field = s.substring(currentPosition, nextPosition);

        currentPosition = nextPosition + 1;
        nextPosition = s.indexOf(DELIMITER, currentPosition);

        return field;

    }

}
