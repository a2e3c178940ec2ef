/*
 * Request that carries BookPostData entries after the client ID, date and type header.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class BookPost extends BaseRequest {

    /**
     * The element type of this list is BookPostData, not the nested Data class below.
     */
    private List<BookPostData> Data = new ArrayList<>();

    public BookPost(String clientID, String date, String type, List<BookPostData> Data) {
        super(clientID, date, type);
        this.Data = Data;
    }

    /**
     * Non-static inner class with the same four fields as BookPostData, so creating one needs an
     * enclosing BookPost instance.
     */
    public class Data {
        int PID;
        int ArticleID;
        Double Price;
        Double Quantity;

        public Data(int PID, int articleID, Double price, Double quantity) {
            this.PID = PID;
            ArticleID = articleID;
            Price = price;
            Quantity = quantity;
        }

    }
}
