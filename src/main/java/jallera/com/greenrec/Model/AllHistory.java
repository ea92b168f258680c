/*
 * Adds the requester's name, phone, location, device token and user id to a History; the first
 * four constructor arguments go to History, and the rest are set once and read through getters.
 */
package jallera.com.greenrec.Model;

/**
 * A request as the admin sees it: the request itself and who asked for it.
 */
public class AllHistory extends History {
    private String fullname, phone, location, device_token;
    private int user_id;

    public AllHistory(int id, String description, String date_and_time, String status, String fullname,
                      String phone, String location, String device_token, int user_id) {
        super(id, description, date_and_time, status);
        this.fullname = fullname;
        this.phone = phone;
        this.location = location;
        this.device_token = device_token;
        // There are no setters here, so after construction only the inherited status can change.
        this.user_id = user_id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getDevice_token() {
        return device_token;
    }

    public int getUser_id() {
        return user_id;
    }
}
