/*
 * Holds the user's id and six string fields, set once in the constructor and only read afterwards;
 * AppSession writes each field to preferences at login and builds a new User from them on every
 * getUser.
 */
package jallera.com.greenrec.Model;

/**
 * The signed-in user as the server describes it. AppSession stores and restores every field.
 */
public class User {
    private int id;
    private String fullname, email, status, user_image, phone_number, location;

    /**
     * All six strings share one type, so swapping two of them still compiles; AppSession.getUser
     * and the tests pass them in exactly this order.
     */
    public User(int id, String fullname, String email, String status, String user_image,
                String phone_number, String location) {
        this.id = id;
        this.fullname = fullname;
        this.email = email;
        this.status = status;
        this.user_image = user_image;
        this.phone_number = phone_number;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getLocation() {
        return location;
    }
}
