/*
 * Holds one request's id, description, request time and status as given by the caller; status is
 * the only field with a setter, so it is the only one that can change after construction.
 */
package jallera.com.greenrec.Model;

/**
 * One pick-up request of the signed-in user. date_and_time is the server's request time.
 */
public class History {
    private int id;
    private String description, date_and_time, status;

    public History(int id, String description, String date_and_time, String status) {
        this.id = id;
        this.description = description;
        this.date_and_time = date_and_time;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The getter name differs from the field: it returns date_and_time unchanged, as the raw
     * string.
     */
    public String getRequest_time() {
        return date_and_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
