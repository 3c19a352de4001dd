/*
 * Report request carrying the reporter's username and password, the reported user's name and the
 * chat text involved. All four are strings stored as given and null until set.
 */
package com.evvodor.chess.common.model;

public class SendReportRequest {
    private String username, password, reportedUser, chatText;

    public String getChatText() {
        return chatText;
    }

    public String getPassword() {
        return password;
    }

    public String getReportedUser() {
        return reportedUser;
    }

    public String getUsername() {
        return username;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReportedUser(String reportedUser) {
        this.reportedUser = reportedUser;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
