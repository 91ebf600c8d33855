package src.schimi.dsotimer.data.rssfeed;

import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one RSSFeed. The text of each element is gathered over all its
 * characters chunks, and its state ends with the element.
 */
public class RSSHandler extends DefaultHandler {

	RSSFeed _feed;
    RSSItem _item;

    boolean bFoundChannel = false;
	String _lastElementName = "";
	
	 //TODO: bessere namen wählen:
    final int RSS_TITLE = 1;
    final int RSS_LINK = 2;
    final int RSS_DESCRIPTION = 3;
    final int RSS_CATEGORY = 4;
    final int RSS_PUBDATE = 5;

    int depth = 0;
    int currentstate = 0;
    StringBuilder text = new StringBuilder();
    
    public RSSHandler() {
       super();
    }

    public RSSFeed getFeed() {
        return _feed;	
    }

	@Override
	public void startDocument() throws SAXException {
		this._feed = new RSSFeed();
		this._item = new RSSItem();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI,
							 String localName, 
							 String qName,
							 Attributes atts) throws SAXException {
		
		this.depth++;
		this.text.setLength(0);
		
		if (localName.equals("channel"))
        {
            this.currentstate = 0;
            return;
        }

        if (localName.equals("image"))
        {
            // Copies the title and date of whatever item is current when <image> starts. Within
            // the channel header that is the channel's own title and date, since no item has
            // started yet.
            this._feed.setTitle(this._item.getTitle());
            this._feed.setPubDate(this._item.getPubDate());
        }

        if (localName.equals("item"))
        {
        	// Each <item> starts a fresh RSSItem. endElement adds it to the feed when the item
        	// closes.
        	this._item = new RSSItem();
        }
        else if (localName.equals("title"))
        {
            this.currentstate = RSS_TITLE;
        }
        else if (localName.equals("description"))
        {
            this.currentstate = RSS_DESCRIPTION;
        }
        else if (localName.equals("link"))
        {
            this.currentstate = RSS_LINK;
        }
        else if (localName.equals("category"))
        {
            this.currentstate = RSS_CATEGORY;
        }
        else if (localName.equals("pubDate"))
        {
            this.currentstate = RSS_PUBDATE;
        }
        else
        {
            this.currentstate = 0;
        }
	}
	
	@Override
	public void endElement(String namespaceURI, 
			               String localName, 
			               String qName) throws SAXException 
	{
		      this.depth--;
		      this.currentstate = 0;
		
	        if (localName.equals("item"))
	        {
	            this._feed.addItem(this._item);
	        }
	}
	
	//TODO: ausrichtung usw. von den bildern aendern den text fixen etc.
	//TODO: in utils packen?
    public static String html2text(String html) {
    	return Html.fromHtml(html).toString().replace("<img>", "").replace("</img>", "");
    }

    @Override
    public void characters(char[] ch, int start, int length) 
    {

        // SAX may split one text node into several chunks, so each chunk is added to the text
        // gathered so far and the field is set from all of it.
        String theString = this.text.append(ch, start, length).toString();

        switch (this.currentstate)
        {

            case RSS_TITLE:
                            this._item.setTitle(html2text(theString));
                            break;

            case RSS_LINK:
                            this._item.setLink(theString);
                            break;

            case RSS_DESCRIPTION:
                            this._item.setDescription(html2text(theString));
                            break;

            case RSS_CATEGORY:
                            this._item.setCategory(theString);
                            break;

            case RSS_PUBDATE:
                            this._item.setPubDate(this._item.getDateFromString(theString));
                            break;


        }
    }
}
