/*
 * Anything that can report an int identifier through getId.
 */
package app.source.offline;

public interface Identifiable {

    int getId();

}
