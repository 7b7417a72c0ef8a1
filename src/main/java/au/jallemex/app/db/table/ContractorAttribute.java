package au.jallemex.app.db.table;

/**
 * How a service attribute is shown to a contractor.
 */
public class ContractorAttribute {

    public enum ViewTypeContractor {
        text, checkbox, set, multiselect, long_text, number
    }
}
