/*
 * Holds a parsed RSS channel: its title, publication date and an ordered list of items. createFeed
 * turns raw XML text into a feed by running a SAX parse with RSSHandler, which fills a new
 * RSSFeed, and then drops every item whose title is empty. Any failure during this gives null, so
 * callers must check the result.
 */
package src.schimi.dsotimer.data.rssfeed;

import android.util.Log;

import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RSSFeed
{
	
        private String _title = null;
        private Date _pubdate = null;
        private List<RSSItem> _itemlist;

        private static final String TAG = "RSSFeed";
        
        public RSSFeed() {
            // Starts with capacity 0 and grows as addItem appends; getAllItems returns this same
            // list.
            _itemlist = new Vector<RSSItem>(0);
        }

        public void addItem(RSSItem item)
        {
            _itemlist.add(item);
        }
        
        /**
         * Removes by position, so later items shift down by one.
         */
        public void removeItem (int item) {
        	_itemlist.remove(item);
        }
        
        public RSSItem getItem(int location)
        {
            return _itemlist.get(location);	
        }
        
        public List<RSSItem> getAllItems()
        {
        	return _itemlist;
        }

        public int getItemCount()
        {
            return _itemlist.size();
        }

        void setTitle(String title)
        {
            _title = title;	
        }

        void setPubDate(Date pubdate)
        {
            _pubdate = pubdate;	
        }

        public String getTitle()
        {
            return _title;
        }

        public Date getPubDate()
        {
            return _pubdate;
        }
        
        // debug
        public void debug() {
        	for (RSSItem item : this._itemlist) {
        	}
        }

        public static RSSFeed createFeed (String feeddata) {
        	
        	try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// external entities are resolved to nothing
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				/* Create a new ContentHandler and apply it to the XML-Reader*/
				RSSHandler theRssHandler = new RSSHandler();
				xr.setContentHandler(theRssHandler);
				
				InputSource is = new InputSource(new StringReader(feeddata));
				
				/* Parse the xml-data from the string. */
				xr.parse(is);
				/* Parsing has finished. */
				/* The handler now provides the parsed data to us. */
				RSSFeed feed = theRssHandler.getFeed();
				
				for (int i =0;i < feed.getItemCount();i++) {
					RSSItem item = feed.getItem(i);
					if (item.getTitle().equals("")) {
						Log.d(TAG, "feed: "+i+" leer, also  weg -> "+item.getTitle()+"#");
						// After a removal the next item has moved into index i, so i steps back.
						// For titles ["A", "", "B"], index 1 is removed, i returns to 0, and the
						// loop then checks "B" at index 1.
						feed.removeItem(i);
						i--;
					}
				}
				
				return feed;
        	} catch (Exception e) {
        		Log.d(TAG, "feeddata: "+feeddata);
        		Log.d(TAG, "fehler: "+e.toString());
        		
        		return null;
			}
        }
}
