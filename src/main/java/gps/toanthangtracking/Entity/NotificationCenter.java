/*
 * Plain holder for one notification as the server sends it; its field names match the keys of each
 * object in the server's reply. Only title, body and creation date have getters, and these are
 * what the list rows show. CreateDate stays the server's yyyy-MM-dd HH:mm:ss text and is displayed
 * unformatted.
 */
package gps.toanthangtracking.Entity;

/**
 * One notification of the server's notification center.
 */
public class NotificationCenter {

    private int Id;
    private int UserID;
    private int NotificationType;
    private String Title;
    private String Body;
    private String Content;
    private int Send_Successfully;
    private String CreateDate;
    private int Read;

    public String getTitle() {
        return Title;
    }

    public String getBody() {
        return Body;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setNotificationType(int notificationType) {
        NotificationType = notificationType;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setBody(String body) {
        Body = body;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setSend_Successfully(int send_Successfully) {
        Send_Successfully = send_Successfully;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setRead(int read) {
        Read = read;
    }
}
