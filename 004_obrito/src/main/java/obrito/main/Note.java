package obrito.main;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import shared.utils.ConvertUtils;
import shared.utils.FileUtils;

/**
 * A note keeps its text in its own file under the user's ObriTo folder, and everything else goes
 * into the XML fragment built by GetXML.
 */
public class Note {

	//status
	public enum Status {UnRead,Saved};
	
	//File storage data
	private static DateFormat formatter = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
	/**
	 * Builds save names with one-second resolution, so two notes made in the same second have to
	 * be told apart by GetNoteSaveName.
	 */
	private static DateFormat formatterName = new SimpleDateFormat("ddMMyyyyHHmmss");
	/** The save names given out so far, whose files GetXML may not have written yet. */
	private static Set<String> namesGiven = Collections.synchronizedSet(new HashSet<String>());
	private static String filePath = System.getProperty("user.home")+System.getProperty("file.separator")+"ObriTo"+System.getProperty("file.separator");
	
	private Date noteDate;
	private String subject;
	private String content;
	private Color color;
	private Status status;
	private String noteSaveName;
	private boolean stopClose = false;
	
	/**
	 * Open note from data
	 * @param element
	 * @throws Exception
	 */
	public Note(Element element) throws Exception {
		
		NodeList nodes = element.getElementsByTagName("noteId");
		Element childElement;
		// A single noteId element means the text lives in a separate file and the subject comes
		// from that text; without one, subject and content are read from inline elements and a new
		// save name is made.
		if (nodes.getLength() == 1){
			childElement = (Element)nodes.item(0);
			noteSaveName = ((Text)childElement.getFirstChild()).getData().trim();
			//Read content
			File file = new File(filePath + noteSaveName);
			// The text file is read as ISO-8859-1, the charset GetXML writes it in.
			content = FileUtils.ReadFileData(file,20,"ISO-8859-1");
			GetSubject();
		}else{
			nodes = element.getElementsByTagName("subject"); 
			childElement = (Element)nodes.item(0);
			subject = ((Text)childElement.getFirstChild()).getData().trim();

			nodes = element.getElementsByTagName("content"); 
			childElement = (Element)nodes.item(0);
			content = ((Text)childElement.getFirstChild()).getData().trim();
			//create new note id
			GetNoteSaveName();
		}
		// The color, datetime and status elements are required in both layouts, and a missing one
		// ends in an exception.
		nodes = element.getElementsByTagName("color"); 
		childElement = (Element)nodes.item(0);
		String value = ((Text)childElement.getFirstChild()).getData().trim();
		color = ConvertUtils.GetColor(value);
		
		nodes = element.getElementsByTagName("datetime"); 
		childElement = (Element)nodes.item(0);
		value = ((Text)childElement.getFirstChild()).getData().trim();
		noteDate = GetDate(value);

		nodes = element.getElementsByTagName("status"); 
		childElement = (Element)nodes.item(0);
		value = ((Text)childElement.getFirstChild()).getData().trim();
		// Only the text "1" counts as saved, matching what GetXML writes; any other value reads as
		// unread.
		if (value.equals("1"))
			status = Status.Saved;
		else 
			status = Status.UnRead;
	}
	
	/**
	 * Create New note
	 * @param listener
	 * @param data
	 */
	public Note(Listener listener,String data,boolean permClose,String postedColor) {
		stopClose = permClose;
		status = Status.UnRead;
		// The listener's noteColor property is used unless a posted color can be parsed.
		color = ConvertUtils.GetColor(listener.GetProperty("noteColor"));
		if (postedColor != null)
			SetColor(postedColor);
			
		content = data;
		noteDate = new Date();
		GetNoteSaveName();
		GetSubject();
		// The note registers itself with the listener only after its save name and subject are
		// set.
		listener.AddNote(this);
	}
	
	 /**
	  * Create a new note based on data from update
	  * @param props
	  * @param colourStr
	  * @param data
	  * @throws Exception 
	  */
	public Note(String[] props,String colourStr,String data) throws Exception{
		// Color parts arrive separated by "~" and become commas before parsing.
		color = ConvertUtils.GetColor(colourStr.replaceAll("~", ","));
		content = data;
		GetSubject();
		boolean ack = Boolean.parseBoolean(props[3]);
		if (ack)
			status = Status.Saved;
		else
			status = Status.UnRead;
		// props[2] and props[1] are joined as date then time to match the "dd-MMM-yy HH:mm:ss"
		// pattern; an unparsable value falls back to the current time in GetDate.
		noteDate = GetDate(props[2] + " " + props[1]);
		GetNoteSaveName();
	}	
	/**
	 * 
	 * Create filename to store note info
	 */
	public void GetNoteSaveName(){
		Date date = new Date();
		String fileName = formatterName.format(date);
		String nextName = fileName;
		int count = 0;
		// Adds "_1", "_2" and so on until no file with that name exists and no other note was given
		// it, e.g. "01022024103000_2" when the first two are taken. The file is created later by
		// GetXML.
		while (true){
			File file = new File(filePath + nextName);
			if (!file.exists() && namesGiven.add(nextName))
				break;
			count++;
			nextName = fileName + "_" + String.valueOf(count);
		}
		noteSaveName = nextName;
	}
	
		/**
	 * Get Note In XML
	 * @return
	 */
	public String GetXML() throws Exception{
		String returnString = "<note>";
		returnString += "\r\n<color>"+ConvertUtils.GetColorAsStr(color) + "</color>";	
		returnString += "\r\n<noteId>" + noteSaveName + "</noteId>";
		returnString += "\r\n<datetime>"+GetDateStr()+"</datetime>";
		returnString += "\r\n<status>";
		if (status == Status.Saved)
			returnString += "1";
		else returnString += "0";
		returnString += "</status>";
		returnString += "\r\n</note>";
		// Writing the text file is a side effect of building the XML, and a write error reaches the
		// caller, so no XML names a file that was not written.
		FileOutputStream fileStream = new FileOutputStream(filePath + noteSaveName);
		try{
				BufferedWriter writer =
				new BufferedWriter(new OutputStreamWriter(fileStream, "ISO-8859-1"));
				writer.write(content);
				writer.close();
		} finally {
				fileStream.close();
		}
		return returnString;
	}


	/**
	 * Set New Note Colour, used Easy format
	 * @param colorString List or RGB
	 */
	public void SetColor(String colorString){
		Color returnColor = ConvertUtils.GetGenExcelColor(colorString);
		if (returnColor != null)
			color = returnColor;
	}
	
	/**
	 * Get Title Of Note
	 * @return
	 */
	public String GetTitle(){
		return subject;
	}
	
	/**
	 * Get Note Data Used By Grid
	 * @return
	 */
	public Object[] GetData(){
		return new Object[] {GetDateTime(),GetTitle()};
	}
	
	/**
	 * Get note Text
	 * @return
	 */
	public String GetNoteText(){
		return content;
	}
	
	/**
	 * Get date of note
	 * @return
	 */
	public Date GetDateTime(){
		return noteDate;
	}
	
	/**
	 * Get Color of Note
	 * @return
	 */
	public Color GetColor(){
		return color;
	}
	
	/**
	 * HideOptions Used In message boxes
	 * @return
	 */
	public boolean HideOptions(){
		return stopClose;
	}
	
	/**
	 * Convert data from note data to date, current date if it cannot be parsed
	 * @param datetime
	 * @return
	 * @throws Exception
	 */
	private Date GetDate(String datetime) throws Exception{
		try{
			return formatter.parse(datetime);
		}
		catch (Exception exc){
		}
		// An unparsable date becomes the time of the call rather than an error.
		return new Date();
	}
	
	/**
	 *  Used to get date string used in storage
	 *  of note
	 */
	private String GetDateStr(){
		return formatter.format(noteDate);
	}
	
	/**
	 * Get status of note
	 * @return
	 */
	public Status GetStatus(){
		return status;
	}
	
	/**
	 * Save note
	 */
	public void Save(){
		ObriTo.LogData("Saving Note Main");
		status = Status.Saved;
		AppConfig.writeConfig();
	}
	
	/**
	 * Delete The Note
	 */
	public void Delete(){
		// A note with an empty save name has no text file to remove.
		if (!noteSaveName.equals("")){
			File file = new File(filePath + noteSaveName);
			if (file.exists())
				file.delete();
		}
	}
	/**
	 * Get subject of note, Subject created from the first non-empty
	 * line (split on character 252), up to 25 characters
	 */
	private void GetSubject(){
		// Character 252 marks line breaks in the stored text. The subject is the first line that
		// is not empty after being cut to 25 characters and trimmed; if every line is blank, the
		// subject ends up empty.
		String[] lines = content.split(String.valueOf((char)252));
		for (int i = 0;i<lines.length;i++){
			if (lines[i].length()>25)
				subject = lines[i].substring(0,25).trim();
			else
				subject = lines[i].trim();
			if (!subject.equals(""))
				break;
		}
	}
	
}
