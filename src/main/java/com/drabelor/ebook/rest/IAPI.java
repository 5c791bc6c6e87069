/*
 * Declares the server operations the app calls: profile, password, registration and login, library
 * and category listing, recent, category, search, related and detail book queries, purchase,
 * comments, account recharge and reading-time updates. Every method is declared to return a
 * String. Listing methods take a page number together with a page size or limit.
 */
package com.drabelor.ebook.rest;

public interface IAPI {
    public String getUserProfile();
    public String updateProfile(String token, String name, String phone, int gender);
    public String changePassword(String newPassword, String oldPassword);
    public String register(String token);
    public String getLibrary(String token, String keyword);
    public String getCategory(int type, int page);
    public String login(String transtionId, String userId, String password);
    public String getRecentBooks(int page, int limit);
    public String getBooks(String categoryId, int page, int pageSize);
    public String searchBook(String keyword, int page, int pageSize);
    public String getBookDetail(String bookId);
    public String buyBook(String bookId, String isbn);
    public String getRelateBook(String bookId, int page, int pageSize);
    public String getBookComment(String bookId, int page, int pageSize);
    public String writeBookComment(String bookId, String body, int rating);
    public String getCategoryDetail(String categoryId);
    public String rechargeAccount(String transtionId, String cardNumber);
    public String updateReadBookTime(String bookId, String time);
}
