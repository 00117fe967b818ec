/*
 * Static text tables: fourteen rank titles in a fixed order, and three name-part lists of 23 first
 * names, 23 surnames and the numerals II to IX.
 */
package tube42.brickade2.storage;

public final class Names {
    public static final String[] ranks = {
        "nobody", "beginner", "amateur", "shodan",
        "nidan", "sandan", "yondan", "godan", "rokudan",
        "shichidan", "hachidan", "kykdan", "jkdan", "GOD!"
    };
    /**
     * The second list contains one entry twice.
     */
    public static final String[][] names = {{
        "Adam", "Al", "Alf", "Amanda", "Ben", "Bill", "Chuck", "Dan", "Emma",
        "Ginger", "Harry", "Ivan", "Jim", "Kelly", "Lou", "Marty", "Nancy",
        "Oliver", "Price", "Randi", "Sal", "Terry", "Walter"
    }, {
        "Barclay", "Cromwell", "Fry", "Haynsworth", "Reynold", "Stapleton",
        "Booth", "Stanhope", "Boyle", "Stanley", "Bigood", "Mowbrays",
        "Marshall", "Hastings", "Tudor", "Herbert", "Montgomerie", "Beaumont",
        "Marshall", "Beauchamp", "Neville", "Dudley", "Grenville"
    }, {
        "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"
    }};
}
