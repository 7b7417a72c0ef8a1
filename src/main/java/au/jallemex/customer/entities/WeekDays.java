package au.jallemex.customer.entities;

/**
 * One day of the week in the repeat and package day grids: its id (1 Monday … 7 Sunday), the
 * name shown, the name the server reads in selected_days, and whether it is ticked.
 */
public class WeekDays {
    private int id;
    private String name;
    private String backend_name;
    private boolean selected;

    public WeekDays() {
    }

    public WeekDays(int id, String name, String backend_name) {
        this.id = id;
        this.name = name;
        this.backend_name = backend_name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackend_name() {
        return backend_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
