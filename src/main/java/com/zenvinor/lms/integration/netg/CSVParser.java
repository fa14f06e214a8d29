package com.zenvinor.lms.integration.netg;

import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.NETGConverter;
import com.zenvinor.lms.integration.SpcsfConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class CSVParser: this class is to parse csv files into a map of records keyed by product code
 */

public class CSVParser extends SpcsfConverter{

    /**
     * Matching later uses indexOf on this string, so any header that is a substring of it also
     * passes, e.g. "code" or "title".
     */
    private String necessaryFields = "prerequisites,releasenbr,productversion," + 
    								                 "productid,language,title,duration,productcode,externalproductcode,audience," + 
    								                 "description,estimatedduration,productname,objectives";
    
    private Hashtable pmdbMap = null;
    
    
    private String csvFile = null;
    
    private BufferedReader br;
    private char separator = ',';
    private char quotechar = '\"';

    
	/**
	 * @param necessaryFields: a comma separated string of all the necessary
	 * fields for the csv file.
	 */
	public CSVParser(String csvFile, String necessaryFields) {
		super();
		this.csvFile = csvFile;
		this.necessaryFields = necessaryFields;
	}

	public CSVParser(String csvFile) {
		super();
		this.csvFile = csvFile;
	}
	
	public String getLog(){
		return super.getErrorLog();
	}
	
	
	
	/**
	 * The file is parsed once; later calls return the cached map, which stays null if loading
	 * failed after the header.
	 */
	public Hashtable getRecords() throws IOException{
		if(this.pmdbMap != null){
			return this.pmdbMap;
		}else{
			String encoding = getFileEncoder(csvFile);		
			InputStreamReader reader = openInputFile(csvFile, encoding);
			br = new BufferedReader(reader);
			loadCSVtoMap();
			reader.close();
            return pmdbMap;               
		}
				
	}
	
	
	protected InputStreamReader openInputFile(String file, String encoding) throws IOException {
		System.out.println("Loading "+file);
        InputStreamReader reader = null;
        FileInputStream fInputStream;

        // US-ASCII, or a null encoding, falls back to FileReader with the platform default
        // charset.
        if ((encoding != null) && (!encoding.equalsIgnoreCase("US-ASCII"))) {
            fInputStream = new FileInputStream(file);

            try {
                reader = new InputStreamReader(fInputStream, encoding);
            } catch (UnsupportedEncodingException e) {
            	// On an unsupported encoding the stream stays open and null is returned, so the
            	// caller fails when it wraps the reader.
            	NETGConverter.log(encoding + " not supported", 1);
            }
        } else {
            reader = new FileReader(file);
        }

        return reader;
	}

	public void parseData() throws IOException, ConversionException{
		// nothing
	}
	
	public void emitCSF() throws Exception{
		// nothing
	}
	
	private void loadCSVtoMap() throws IOException{
		
		String line = br.readLine();
		// A byte-order mark is not part of the first field name.
		if (line != null && line.startsWith("\uFEFF")) {
			line = line.substring(1);
		}
		// A header with both productcode and externalproductcode selects productcode as the key;
		// otherwise externalproductcode is the key.
		boolean bKnet  = line != null && isKnetMetadata(line);
		int recordNum = 1;
		if(line != null){
			try{
				// The first line is the header; its field names index every following row by
				// position.
				pmdbMap = new Hashtable(10,0.25f);
				List tokens;
				tokens = parseLine(line);
				List curData;
				line = br.readLine();
				recordNum++;
				String inputProdCode = "";
				int limit = tokens.size();
				
				while(line != null){
					try{
						curData = parseLine(line);
					}catch(Exception e){
						// A row that cannot be parsed is logged and skipped, but recordNum still
						// advances so later line numbers stay right.
						recordNum++;
						line = br.readLine();
						NETGConverter.log(e.getMessage(), 1);
						continue;
					}
					
					if(curData.size()>0){
						Hashtable lineMap = new Hashtable(10, 0.25f);
						// Values past the last header field have no name and are left out.
						for(int i=0; i<curData.size() && i<limit; i++){
							String fName = (String)tokens.get(i);
							String value = (String)curData.get(i);
							
							fName = fName.toLowerCase();
							if((necessaryFields.indexOf(fName)!= -1) && i<limit){

								if(bKnet){
									if(fName.equalsIgnoreCase("productcode")){
										if(!value.equalsIgnoreCase("")){
											inputProdCode = (String)curData.get(i);
										}
									}
								}else if(fName.equalsIgnoreCase("externalproductcode")){
									if(!value.equalsIgnoreCase("")){
										inputProdCode = (String)curData.get(i);	
									}
								}	
								lineMap.put(fName, value);
							}
						}
						lineMap.put("line", String.valueOf(recordNum));
						lineMap.put("file", csvFile);
						// Rows without a key are dropped; a repeated key replaces the earlier row.
						if(!inputProdCode.equalsIgnoreCase("")){
							pmdbMap.put(inputProdCode, lineMap);
							inputProdCode = "";
						}
					}
					line = br.readLine();
					recordNum++;
				}
				
				br.close();
				return;
			}catch(Exception e){
				NETGConverter.log(e.getMessage(), 1);
				br.close();
				// A partly read file is not kept; the load fails as a whole.
				pmdbMap = null;
				throw new ConversionException(csvFile, e.getMessage());
			}
		}else{
			NETGConverter.log(line + " File is empty", 1);
			throw new ConversionException(csvFile, "File is empty");
		}
		
	}
	/**
	 * Determine a file's encoder
	 *
	 * @param fileName the file to determine the encoder
	 * @return String a string that represent the encoding (i.e. ASCII, UNICODE).
	 */
	public static String getFileEncoder(String fileName) {
		FileInputStream charsets = null;
		
		try {
			charsets = new FileInputStream(fileName);

			// Reads the first three bytes into one value, e.g. EF BB BF gives 0xEFBBBF, which
			// means UTF-8.
			long first = (charsets.read() << 16) & 0xFF0000L;
			long second = (charsets.read() << 8) & 0xFF00L;
			long third = (charsets.read()) & 0xFF;

			// The first two bytes FF FE mark little-endian UTF-16, which Java names "UNICODE".
			if (((first + second) >> 8) == 0xFFFE) {
				return "UNICODE";
			} else if ((first + second + third) == 0xEFBBBF) {
				return "UTF-8";
			} else if (((first + second) >> 8) == 0xFEFF) {
				return "UTF-16BE";
			} else {
				return "US-ASCII";
			}
		} catch (Exception e) {
			return "US-ASCII";
		} finally {
			try {
				if (charsets != null) {
					charsets.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	private List parseLine(String line) throws IOException {
		
		if(line==null){
			return null;
		}
		
        List tokensOnThisLine = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        // An open quote at the end of a line pulls in the next line from br, so one record can
        // span several physical lines.
        do {
            if (inQuotes) {
                // continuing a quoted section, reappend newline
                sb.append("\n");
                line = br.readLine();
                if (line == null)
                    break;
            }
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == quotechar) {
                    // this gets complex... the quote may end a quoted block, or escape another quote.
                    // do a 1-char lookahead:                	
                   	if(inQuotes  // we are in quotes, therefore there can be escaped quotes in here.
                    && line.length() > (i+1) // there is indeed another character to check.
                    && line.charAt(i+1) == quotechar){ // ..and that char. is a quote also.                        
                        // we have two quote chars in a row == one quote char, so consume them both and
                        // put one on the token. we do *not* exit the quoted text.
                        sb.append(line.charAt(i+1));
                        i++;
                    }else{
                        inQuotes = !inQuotes;                       
                        
						// A quote inside a field, not next to a separator and not at positions 0
						// to 2, is kept as text and opens no quoted section, e.g. ab"c stays ab"c.
						if((i>2)
						&&(line.charAt(i-1) != separator)
						&&(line.length()>(i+1))
						&&line.charAt(i+1)!=separator
						){							
							sb.append(c);
							inQuotes = false;
                        }
                    }                    
                } else if (c == separator && !inQuotes) {
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer(); // start work on next token
                } else {
					sb.append(c);
                }				
            }
        } while (inQuotes);
        // The last field has no separator after it, so it is added here; an empty line gives one
        // empty token.
        tokensOnThisLine.add(sb.toString());
        return tokensOnThisLine;
    }

    
	/**
	 * Splits on plain commas without quote handling; quotes are stripped from each name before
	 * comparing.
	 */
	private boolean isKnetMetadata(String line){
		
		boolean result = false;
		StringTokenizer tokens = new StringTokenizer(line, ",");
	    String token = "";
	    int countFields = 0;
	    
	    while(tokens.hasMoreTokens()){
	    	token = tokens.nextToken().replaceAll("\"","").trim();
	    	
	    	if(token.equalsIgnoreCase("externalproductcode")){
	    		countFields = countFields+1;
	    	}else if(token.equalsIgnoreCase("productcode")){
	    		countFields = countFields+1;
	    	}
    		
	    	// Returns true only once both key names were seen; a name listed twice also counts
	    	// toward 2.
	    	if(countFields == 2){
	    		result = true;
	    		break;
	    	}    	
	    }

		return result;
	}
}
