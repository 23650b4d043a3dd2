package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * Creates a contact on the device; built in code, as XML cannot name a resource.
 */
public class ContactAction extends Action {

    private String name;
    /** A drawable resource id, the contact's photo. */
    private int icon;
    /** The number without its leading '+'. */
    private String phone;
    private String email;

    /**
     * All values are stored as given, with none checked. StartupActivity passes resource strings
     * and R.drawable.icon.
     */
    public ContactAction(String title, String name, int icon, String phone, String email) {
        super(title);
        this.name = name;
        this.icon = icon;
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
