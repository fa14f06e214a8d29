package com.zenvinor.lms.integration;

import com.apache.samples.SAXCount;
import com.zenvinor.lms.content.SpcsfConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 *  Super class for various converter types.
 */
public abstract class SpcsfConverter implements SpcsfConstants {

  // properties
  public final static String P_VALIDATE = "VALIDATE";
  public final static String P_INFOMESSAGE = "INFOMESSAGE";

  public final static String P_QUOTEFILE = "QUOTEFILE";

  public final static String P_DTDFILE = "DTDFILE";

  public final static String P_ENCODING = "ENCODING";

  public final static String P_INDENT = "INDENT";

  public final static String SPCSF_CDATA_START = "<![CDATA[";

  public final static String SPCSF_CDATA_END = "]]>";

  /**
   * Maps character codes to their quoted replacements.
   */
  private Hashtable quoteFilter;

  private int scoCount;

  private StringBuffer errorLog = new StringBuffer();

  /**
   * Course language.
   */
  public String courseLang;



  /**
   * Perform the parsing.
   *
   * @exception IOException - failed to I/O properly
   * @exception ConversionException - Description of the Exception
   */
  public abstract void parseData()
      throws IOException, ConversionException;


  /**
   * Emit the CSF document.
   *
   * @exception Exception Description of the Exception
   */
  public abstract void emitCSF()
      throws Exception;


  /**
   *  Parse a line of CSV data.
   *
   * @param line                  - record to parse.
   * @param lc                    - indicates whether tokens should be lowercased.
   * @param append                - indicates whether the token index should be
   *      appended.
   * @return                      A vector of tokens.
   * @exception IOException       - bad I/O properly.
   * @exception ConversionException
   */
  protected Vector parseCSVRecord(String line, boolean lc, boolean append)
      throws IOException, ConversionException {
    // Splits one CSV record on commas that sit outside single or double quotes. A blank or
    // all-whitespace line gives an empty vector. Quote marks outside quotes only switch the
    // quoting mode and are never kept, so ab"c,d" yields the one token abc,d.
    Vector answer = new Vector();
    if (line.trim().length() > 0) {
      // Counts every token saved, so with append set the tokens of a,b,c come back as a0, b1 and
      // c2.
      int tokenIndex = 0;
      StringBuffer sb = new StringBuffer();
      char[] chars = line.toCharArray();
      boolean inDoubleQuotes = false;
      boolean inSingleQuotes = false;
      // This flag is only ever written and never read.
      boolean quoteStart = true;
      // Set by a lone backslash. The next character decides what it means: a quote is taken
      // literally, a second backslash gives one literal backslash, and any other character keeps
      // the backslash as it stands.
      boolean lastSlash = false;
      // Records that the current token was closed by a quote. This lets an empty quoted last field
      // such as the "" in a,"" still be saved as an empty token.
      boolean emptyToken = false;
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        switch (c) {
          case ',':
            // A comma inside quotes is kept as data, so "b,c" stays one token.
            if (inSingleQuotes || inDoubleQuotes) {
              sb.append(c);
            } else {
              // save the token.
              answer.addElement(makeToken(sb, tokenIndex, lc, append));
              tokenIndex++;
              // A comma ends the token, so an earlier closing quote no longer counts toward the
              // final token.
              emptyToken = false;
            }
            quoteStart = false;
            break;
          case '"':
            // check for double double quotes.
            if (inDoubleQuotes) {
              // Inside double quotes, \" is a literal quote and does not close the field.
              if (lastSlash) {
                sb.append(c);
              } else {
                // end quotemarks.
                inDoubleQuotes = false;
                emptyToken = true;
              }
            } else {
              // Inside single quotes a double quote is plain data, and the same holds the other
              // way round below.
              if (inSingleQuotes) {
                sb.append(c);
              } else {
                // start a double-quoted token.
                inDoubleQuotes = true;
              }
            }
            quoteStart = false;
            lastSlash = false;
            break;
          case '\'':
            // check for ' = \'
            if (inDoubleQuotes) {
              sb.append(c);
            } else {
              if (inSingleQuotes) {
                if (lastSlash) {
                  sb.append(c);
                } else {
                  // end quotemarks.
                  inSingleQuotes = false;
                  emptyToken = true;
                }
              } else {
                // start a single-quoted token.
                inSingleQuotes = true;
              }
            }
            quoteStart = false;
            lastSlash = false;
            break;
          // A comma does not reset this flag, so a backslash just before a comma still applies to
          // the first character of the next field.
          case '\\':
            if (lastSlash) {
              // literal backslash
              sb.append('\\');
              lastSlash = false;
            } else {
              lastSlash = true;
            }
            quoteStart = false;
            break;
          default:
            // A backslash before an ordinary character is kept, so \x stays \x rather than
            // becoming x.
            if (lastSlash) {
              sb.append('\\');
            }
            sb.append(chars[i]);
            quoteStart = false;
            lastSlash = false;
        }
      }
      // save the last token.
      if (!emptyToken) {
        if (sb.length() > 0) {
          answer.addElement(makeToken(sb, tokenIndex, lc, append));
        }
      } else {
        answer.addElement(makeToken(sb, tokenIndex, lc, append));
      }
    }
    return answer;
  }


  /**
   *  Extract a token from a string buffer.
   *
   * @param sb          - string buffer to use.
   * @param tokenIndex  - token index.
   * @param lc          - flag indicating whether to lowercase the strings.
   * @param append      - flag indicating whether to append the token index.
   * @return            a String.
   */
  private String makeToken(StringBuffer sb, int tokenIndex, boolean lc, boolean append) {
    // Tokens are trimmed, so whitespace around a field and around quoted content is dropped. The
    // buffer is cleared so the caller can reuse it for the next token.
    String token = sb.toString().trim();
    sb.setLength(0);
    if (lc) {
      token = token.toLowerCase();
    }
    if (append) {
      // The index is appended after lowercasing, so with both flags set Name at index 3 becomes
      // name3.
      token = token + tokenIndex;
    }
    return token;
  }


  /**
   *  Parse .ini file.
   *
   * @param fileName              - ini file to parse.
   * @param encoding              - text encoding. Could be <code>null</code>.
   * @return                      a hashtable.
   * @exception IOException       - bad I/O property.
   * @exception ConversionException - bad value.
   */
  protected Hashtable parseIniFile(String fileName, String encoding)
      throws IOException, ConversionException {
    // Each group maps either to a Hashtable of key/value pairs or to a StringBuffer of free-form
    // lines joined with "\n". The first data line in a group decides which of the two it is.
    Hashtable answer = new Hashtable();
    BufferedReader br = null;
    InputStreamReader isr = null;
    if (encoding != null) {
      isr = openInputFile(fileName, encoding);
    } else {
      // With no explicit encoding the ENCODING system property is used. If that property is also
      // unset, openInputFile falls back to the platform default.
      isr = openInputFile(fileName, System.getProperty(P_ENCODING));
    }
    br = new BufferedReader(isr);
    String input = br.readLine();
    int line = 1;
    String groupID = null;
    while (input != null) {
      // Blank lines and lines starting with ';' are skipped but still counted, so the line numbers
      // in error messages match the file.
      if (input.trim().length() > 0 && !input.startsWith(";")) {
        // check if a new group header.
        String group = extractIniGroupID(fileName, line, input);
        if (group != null) {
          groupID = group;
          // see if we've seen this group before.
          if (answer.get(groupID) != null) {
            throw new ConversionException(fileName, "[" + line + "] group has already been seen: " + input);
          }
        } else {
          // see if we're in a group.
          if (groupID == null) {
            throw new ConversionException(fileName, "[" + line + "] following data not associated with a group: " + input);
          }
          String[] ini = extractIniLine(fileName, line, input);
          Object group1 = answer.get(groupID);
          // A null key means extractIniLine treated the line as free-form text.
          if (ini[0] != null) {
            if (group1 == null) {
              Hashtable data = new Hashtable();
              answer.put(groupID, data);
              data.put(ini[0], ini[1]);
            } else {
              if (group1 instanceof Hashtable) {
                ((Hashtable) group1).put(ini[0], ini[1]);
              } else {
                throw new ConversionException(fileName, "[" + line + "] Cannot mix free form with name=value lines in the same group: " + input);
              }
            }
          } else {
            if (group1 == null) {
              // Free-form lines are kept untrimmed, exactly as read.
              answer.put(groupID, new StringBuffer(ini[1]));
            } else {
              if (group1 instanceof StringBuffer) {
                // add to the document.
                ((StringBuffer) group1).append("\n");
                ((StringBuffer) group1).append(ini[1]);
              } else {
                throw new ConversionException(fileName, "[" + line + "] Cannot mix free form with name=value lines in the same group: " + input);
              }
            }
          }
        }
      }
      input = br.readLine();
      line++;
    }
    // The readers are closed only on the normal path. A ConversionException thrown above leaves
    // them open.
    br.close();
    isr.close();
    return answer;
  }


  /**
   *  Extract a GROUP ID, if any, from a line of data.
   *
   * @param fileName              - file being parsed.
   * @param line                  - line number.
   * @param input                 - line to parse.
   * @return                      a GROUP id (lowercased) or <code>null</code> if no
   *      group was found.
   * @exception ConversionException - bad value.
   */
  protected String extractIniGroupID(String fileName, int line, String input)
      throws ConversionException {
    // Group names are lowercased, so [Course] and [COURSE] count as the same group when duplicates
    // are checked. Whitespace inside the brackets is kept.
    String groupID = null;
    String clean = input.trim();
    if (clean.startsWith("[")) {
      // invalid if it doesn't end with ]
      if (clean.endsWith("]")) {
        groupID = clean.substring(1, clean.length() - 1).toLowerCase();
      } else {
        throw new ConversionException(fileName, "[" + line + "] Malformed group line: " + input);
      }
    }
    return groupID;
  }


  /**
   *  Extract a <code>key = value</code> line.
   *
   * @param fileName              - parsed file.
   * @param line                  - line number.
   * @param input                 - line to parse.
   * @return                      an array of 2 strings where index 0 is the key and
   *      index 1 is the value.
   * @exception ConversionException - bad value.
   */
  protected String[] extractIniLine(String fileName, int line, String input)
      throws ConversionException {
    // Index 0 holds the lowercased, trimmed key, or null for a free-form line. Index 1 holds the
    // value or the whole line.
    String[] answer = new String[2];
    String input2 = input.trim();
    // A line that starts or ends with '=' is rejected, so neither an empty key nor an empty value
    // can be written as name=value.
    if (input2.startsWith("=") || input2.endsWith("=")) {
      throw new ConversionException(fileName, "[" + line + "] Malformed line: " + input);
    }
    int equal = input2.indexOf("=");
    int space = input2.indexOf(" ");
    // no equals? not name=value line.
    if (equal == -1) {
      // Free-form text is taken from the untrimmed input, so its leading indentation is kept.
      answer[1] = input;
    } else {
      // if the is no space, then must be a key = value.
      if (space == -1) {
        answer[0] = input2.substring(0, equal).trim().toLowerCase();
        answer[1] = input.substring(input.indexOf("=") + 1);
      } else {
        // is equal before space?
        if (equal < space) {
          answer[0] = input2.substring(0, equal).trim().toLowerCase();
          answer[1] = input.substring(input.indexOf("=") + 1);
        } else {
          // skip past space.
          if (input2.substring(space).trim().startsWith("=")) {
            answer[0] = input2.substring(0, equal).trim().toLowerCase();
            answer[1] = input.substring(input.indexOf("=") + 1);
          } else {
            answer[1] = input;
          }
        }
      }
    }
    return answer;
  }


  /**
   * Creates a global 'content' document.
   *
   * @param obj                    If non-<code>null</code> then
   *      this can be appended with content.
   * @param results                Hashtable of CSV results.
   * @param contentElement         'content' element.
   * @return                      A document.
   * @exception IOException        bad I/O property.
   */
  protected Document createDocument(Object obj, Hashtable results, Object contentElement)
      throws IOException {
    // An existing Document can be passed in so that content is added to it. The results argument
    // is not used here.
    Document doc = (Document) obj;
    if (doc == null) {
      doc = new DocumentImpl();
    }
    // add the 'content' to the document.
    if (contentElement != null) {
      // A DOM Document accepts only one element child, so this can be called with a non-null
      // content element only once per document.
      doc.appendChild((Element) contentElement);
    }
    return doc;
  }


  /**
   * Creates a 'content' element.
   *
   * @param obj                    A Document that is the parent node. May not be
   *      <code>null</code>.
   * @param results                Hashtable of properties that values that need to be
   *      applied to the content.
   * @param blocks                 A <code>Vector</code> of <code>block</code>
   *      elements that need to be appended to the new content element.
   * @return                      An <code>Element</code> object.
   * @exception IOException        - bad I/O property.
   */
  protected Object createContent(Object obj, Hashtable results, Vector blocks)
      throws IOException {
    // The element is created from doc but is not attached. The caller adds it with createDocument.
    Document doc = (Document) obj;
    Element answer = doc.createElement("content");
    // initialize if multiple scos exist in document
    // only add top level content information once
    if (scoCount > 1) {
      // The handler elements are appended before the blocks, so they always come first inside
      // <content>.
      answer = createGlobalAggregateContent(answer, doc);
    }
    // add the blocks.
    Enumeration e = blocks.elements();
    while (e.hasMoreElements()) {
      answer.appendChild((Element) e.nextElement());
    }
    return answer;
  }


  /**
   *  Add global content elements to initialize aggregate handler classes.
   *
   * @param contentElement - 'content' element.
   * @param doc            - document.
   * @return               the element.
   */
  protected Element createGlobalAggregateContent(Element contentElement, Document doc) {
    // add start handler
    Element startHandlerClassnameElement =
        doc.createElement("_startHandlerClassname");
    contentElement.appendChild(startHandlerClassnameElement);
    startHandlerClassnameElement.appendChild(doc.createTextNode("com.zenvinor.lms.integration.AggregateSpcsfStartHandler"));
    // add summarize handler
    Element summarizeHandlerClassnameElement =
        doc.createElement("_summarizeHandlerClassname");
    contentElement.appendChild(summarizeHandlerClassnameElement);
    summarizeHandlerClassnameElement.appendChild(doc.createTextNode("com.zenvinor.lms.integration.AggregateSpcsfSummarizeHandler"));

    return contentElement;
  }


  /**
   * Creates a block element
   *
   * @param obj                     - A Document that is the parent node. May not be
   *      <code>null</code>.
   * @param kv                      - Hashtable of properties that values that need to
   *      be applied to the created block.
   * @param blocks                  - A <code>Vector</code> of elements that may need
   *      to be appended to the new block element.
   * @return                        An <code>Element</code> object.
   * @exception IOException         - bad I/O property.
   */
  protected Object createBlock(Object obj, Hashtable kv, Vector blocks)
      throws IOException {
    Document doc = (Document) obj;
    // The id comes straight from kv. A missing id becomes a null attribute value rather than the
    // empty string that createTextNode uses.
    Element blockElement = doc.createElement("block");
    // set the block ID.
    Attr blockIdAttribute = doc.createAttribute("id");
    blockIdAttribute.setValue((String) kv.get("id"));
    blockElement.setAttributeNode(blockIdAttribute);
    // add <title> info.
    Element identificationElement = doc.createElement("identification");
    blockElement.appendChild(identificationElement);
    Element titleElement = doc.createElement("title");
    identificationElement.appendChild(titleElement);
    // Title, description, description URL, vendor ID, vendor and language are always written, as
    // empty elements when missing. The optional fields below are written only when their key is
    // present.
    titleElement.appendChild(createTextNode(kv, "title", doc));
    Element descElement = doc.createElement("description");
    identificationElement.appendChild(descElement);
    descElement.appendChild(createTextNode(kv, "description", doc));
    // add _description_url
    Element descUrlElement = doc.createElement("_description_url");
    identificationElement.appendChild(descUrlElement);
    descUrlElement.appendChild(createTextNode(kv, "_description_url", doc));
    // add <vendor>
    Element vendorIDElement = doc.createElement("_vendorAssignedID");
    identificationElement.appendChild(vendorIDElement);
    vendorIDElement.appendChild(createTextNode(kv, "_vendorAssignedID", doc));
    Element vendorElement = doc.createElement("_vendor");
    identificationElement.appendChild(vendorElement);
    vendorElement.appendChild(createTextNode(kv, "_vendor", doc));
    // add <language>
    Element langElement = doc.createElement("_language");
    identificationElement.appendChild(langElement);
    langElement.appendChild(createTextNode(kv, "_language", doc));
    // add <skin> if defined
    if (kv.containsKey("_skin")) {
      Element skinElement = doc.createElement("_skin");
      identificationElement.appendChild(skinElement);
      skinElement.appendChild(createTextNode(kv, "_skin", doc));
    }
    // add <_targetAudience> if defined
    if (kv.containsKey("_targetAudience")) {
      Element targetAudienceElement = doc.createElement("_targetAudience");
      identificationElement.appendChild(targetAudienceElement);
      targetAudienceElement.appendChild(createTextNode(kv, "_targetAudience", doc));
    }
    // add <_prerequisites> if defined
    if (kv.containsKey("_prerequisites")) {
      Element preRequisitesElement = doc.createElement("_prerequisites");
      identificationElement.appendChild(preRequisitesElement);
      preRequisitesElement.appendChild(createTextNode(kv, "_prerequisites", doc));
    }
    // add <_courseDuration> if defined
    if (kv.containsKey("_courseDuration")) {
      Element courseDurationElement = doc.createElement("_courseDuration");
      identificationElement.appendChild(courseDurationElement);
      courseDurationElement.appendChild(createTextNode(kv, "_courseDuration", doc));
    }
    // add <_courseDurationNumeric> if defined
    if (kv.containsKey("_courseDurationNumeric")) {
      Element courseDurationNumericElement = doc.createElement("_courseDurationNumeric");
      identificationElement.appendChild(courseDurationNumericElement);
      courseDurationNumericElement.appendChild(createTextNode(kv, "_courseDurationNumeric", doc));
    }
    // add <_courseSummaryTemplateFilename> if defined
    if (kv.containsKey("_courseSummaryTemplateFilename")) {
      Element courseSummaryTemplateElement = doc.createElement("_courseSummaryTemplateFilename");
      identificationElement.appendChild(courseSummaryTemplateElement);
      courseSummaryTemplateElement.appendChild(createTextNode(kv, "_courseSummaryTemplateFilename", doc));
    }

    // process element.
    Enumeration e = blocks.elements();
    while (e.hasMoreElements()) {
      blockElement.appendChild((Element) e.nextElement());
    }
    // add <hasPreAssessment> if defined
    if (kv.containsKey("_haspreassessment")) {
      Element hasPreAssessmentElement =
          doc.createElement("_haspreassessment");
      blockElement.appendChild(hasPreAssessmentElement);
      hasPreAssessmentElement.appendChild(createTextNode(kv, "_haspreassessment", doc));
    }
    // add <hasAssessment> if defined
    if (kv.containsKey("_hasassessment")) {
      Element hasAssessmentElement =
          doc.createElement("_hasassessment");
      blockElement.appendChild(hasAssessmentElement);
      hasAssessmentElement.appendChild(createTextNode(kv, "_hasassessment", doc));
    }
    // add <hasSimulation> if defined
    if (kv.containsKey("_hassimulation")) {
      Element hasSimulationElement =
          doc.createElement("_hassimulation");
      blockElement.appendChild(hasSimulationElement);
      hasSimulationElement.appendChild(createTextNode(kv, "_hassimulation", doc));
    }
    // Add <_navigationRequired>
    if (kv.containsKey("_navigationRequired")) {
      Element navigationRequiredElement =
          doc.createElement("_navigationRequired");
      blockElement.appendChild(navigationRequiredElement);
      navigationRequiredElement.appendChild(createTextNode(kv, "_navigationRequired", doc));
    }
    return blockElement;
  }


  /**
   * Creates an Sco element.
   *
   * @param obj                    - A Document that is the parent node. Cannot be
   *      <code>null</code>.
   * @param kv                     - Hashtable of properties that values that need to
   *      be applied to the created sco element.
   * @param elements               - A <code>Vector</code> of elements that may need
   *      to be appended to the new sco element.
   * @return                      An <code>Element</code> object.
   * @exception IOException        - bad I/O property.
   */
  protected Object createSco(Object obj, Hashtable kv, Vector elements)
      throws IOException {
    Document doc = (Document) obj;
    Element scoElement = doc.createElement("sco");
    // Like the block id, a missing id key gives a null attribute value.
    Attr scoIdAttribute = doc.createAttribute("id");
    scoIdAttribute.setValue((String) kv.get("id"));
    scoElement.setAttributeNode(scoIdAttribute);
    // add identification
    Element identificationElement = doc.createElement("identification");
    scoElement.appendChild(identificationElement);
    // add title, description, vendor, language
    Element titleElement = doc.createElement("title");
    identificationElement.appendChild(titleElement);
    titleElement.appendChild(createTextNode(kv, "title", doc));

    Element descElement = doc.createElement("description");
    identificationElement.appendChild(descElement);
    descElement.appendChild(createTextNode(kv, "description", doc));

    Element descUrlElement = doc.createElement("_description_url");
    identificationElement.appendChild(descUrlElement);
    descUrlElement.appendChild(createTextNode(kv, "_description_url", doc));

    Element vendorIDElement = doc.createElement("_vendorAssignedID");
    identificationElement.appendChild(vendorIDElement);
    vendorIDElement.appendChild(createTextNode(kv, "_vendorAssignedID", doc));

    Element vendorElement = doc.createElement("_vendor");
    identificationElement.appendChild(vendorElement);
    vendorElement.appendChild(createTextNode(kv, "_vendor", doc));

    Element langElement = doc.createElement("_language");
    identificationElement.appendChild(langElement);
    langElement.appendChild(createTextNode(kv, "_language", doc));
    // add <_downloadType>
    if (kv.containsKey("_downloadType")) {
      Element downloadTypeElement = doc.createElement("_downloadType");
      identificationElement.appendChild(downloadTypeElement);
      downloadTypeElement.appendChild(createTextNode(kv, "_downloadType", doc));
    }
    // add <_download>
    if (kv.containsKey("allow")) {
      Attr downloadIdAttribute = doc.createAttribute("allow");
      downloadIdAttribute.setValue((String) kv.get("allow"));
      Element downloadElement = doc.createElement("_download");
      downloadElement.setAttributeNode(downloadIdAttribute);
      identificationElement.appendChild(downloadElement);
    }

    // add launch
    Element launchElement = doc.createElement("launch");
    scoElement.appendChild(launchElement);
    // add location, parameterString, datafromlms
    Element locationElement = doc.createElement("location");
    launchElement.appendChild(locationElement);
    locationElement.appendChild(createTextNode(kv, "location", doc));
    Element parameterStringElement = doc.createElement("parameterString");
    launchElement.appendChild(parameterStringElement);
    parameterStringElement.appendChild(createTextNode(kv, "parameterString", doc));
    Element dataFromLMSElement = doc.createElement("dataFromLMS");
    launchElement.appendChild(dataFromLMSElement);
    // Only dataFromLMS is written as CDATA, so markup-like launch data reaches the output
    // unescaped.
    dataFromLMSElement.appendChild(createTextNode(kv, "dataFromLMS", doc, true));
    // add mastery score
    Element masteryScoreElement = doc.createElement("masteryScore");
    scoElement.appendChild(masteryScoreElement);
    masteryScoreElement.appendChild(createTextNode(kv, "masteryScore", doc));

    // add _maxScore
    Element maxScoreElement = doc.createElement("_maxScore");
    scoElement.appendChild(maxScoreElement);
    maxScoreElement.appendChild(createTextNode(kv, "_maxScore", doc));

    // add _duration
    Element durationElement = doc.createElement("_duration");
    scoElement.appendChild(durationElement);
    durationElement.appendChild(createTextNode(kv, "_duration", doc));

    // add _type
    Element typeElement = doc.createElement("_type");
    scoElement.appendChild(typeElement);
    typeElement.appendChild(createTextNode(kv, "_type", doc));

    //  add start handler
    Element startHandlerClassnameElement =
        doc.createElement("_startHandlerClassname");
    // The handler class names go under <launch>, after location, parameterString and dataFromLMS.
    // Only _rumResultHandlerClassname is optional.
    launchElement.appendChild(startHandlerClassnameElement);
    startHandlerClassnameElement.appendChild(createTextNode(kv, "_startHandlerClassname", doc));
    // add result handler
    Element resultHandlerClassnameElement =
        doc.createElement("_resultHandlerClassname");
    launchElement.appendChild(resultHandlerClassnameElement);
    resultHandlerClassnameElement.appendChild(createTextNode(kv, "_resultHandlerClassname", doc));
    // add summarize handler
    Element summarizeHandlerClassnameElement =
        doc.createElement("_summarizeHandlerClassname");
    launchElement.appendChild(summarizeHandlerClassnameElement);
    summarizeHandlerClassnameElement.appendChild(createTextNode(kv, "_summarizeHandlerClassname", doc));
    // add report handler
    Element reportHandlerClassnameElement =
        doc.createElement("_reportHandlerClassname");
    launchElement.appendChild(reportHandlerClassnameElement);
    reportHandlerClassnameElement.appendChild(createTextNode(kv, "_reportHandlerClassname", doc));
    //add rum result handler
    if (kv.containsKey("_rumResultHandlerClassname")) {
      Element rumResultHandlerClassnameElement =
          doc.createElement("_rumResultHandlerClassname");
      launchElement.appendChild(rumResultHandlerClassnameElement);
      rumResultHandlerClassnameElement.appendChild(createTextNode(kv, "_rumResultHandlerClassname", doc));
    }

    // add window parameters handler
    Element windowParametersHandlerClassnameElement =
        doc.createElement("_windowParameters");
    launchElement.appendChild(windowParametersHandlerClassnameElement);
    windowParametersHandlerClassnameElement.appendChild(createTextNode(kv, "_windowParameters", doc));

    //add report description
    Element reportDescriptionElement = doc.createElement("_reportDescriptions");
    scoElement.appendChild(reportDescriptionElement);
    //add overall score
    Element overallScoreShortDesc = doc.createElement("_overallScoreShortDescription");
    reportDescriptionElement.appendChild(overallScoreShortDesc);
    overallScoreShortDesc.appendChild(createTextNode(kv, "_overallScoreShortDescription", doc));
    Element overallScoreLongDesc = doc.createElement("_overallScoreLongDescription");
    reportDescriptionElement.appendChild(overallScoreLongDesc);
    overallScoreLongDesc.appendChild(createTextNode(kv, "_overallScoreLongDescription", doc));
    //add completion score
    Element overallCompletionDesc = doc.createElement("_overallCompletionDescription");
    reportDescriptionElement.appendChild(overallCompletionDesc);
    overallCompletionDesc.appendChild(createTextNode(kv, "_overallCompletionDescription", doc));

    // add <_contentVersion>
    Element contentVersionElement = doc.createElement("_contentVersion");
    scoElement.appendChild(contentVersionElement);
    contentVersionElement.appendChild(createTextNode(kv, "_contentVersion", doc));
    // add <_deleteSessionIdOnExit>
    Element deleteSessionIdOnExitElement = doc.createElement("_deleteSessionIdOnExit");
    scoElement.appendChild(deleteSessionIdOnExitElement);
    deleteSessionIdOnExitElement.appendChild(createTextNode(kv, "_deleteSessionIdOnExit", doc));
    // Add objective elements
    Enumeration e = elements.elements();
    while (e.hasMoreElements()) {
      scoElement.appendChild((Element) e.nextElement());
    }
    // Add objective members
    if (kv.containsKey("_objectiveMembers")) {
      Element objectiveMembersElement =
          doc.createElement("_objectiveMembers");
      scoElement.appendChild(objectiveMembersElement);
      objectiveMembersElement.appendChild(createTextNode(kv, "_objectiveMembers", doc));
    }

    //increase scoCounter everytime we create one
    scoCount++;
    return scoElement;
  }


  /**
   * Looks up the key in the hashtable and creates a plain Text node
   * with the value it finds.
   * @param kv       - Hashtable of key/values.
   * @param key      - key to lookup.
   * @param doc      - Document to create the TextNode for.
   * @return         - The Node for the value or an empty node if the value was null.
   */
  protected Node createTextNode(Hashtable kv, String key, Document doc) {
    return createTextNode(kv, key, doc, false);
  }

  /**
   * Simply looks up the key in the hashtable and creates
   * a single Text node with the value it finds, or an empty one if no
   * value found.
   *
   * @param kv       Hashtable of key/values.
   * @param key      key to lookup.
   * @param doc      Document to create the TextNode for.
   * @param useCData Whether to write non-empty text into a CDATA node
   * @return         The Node for the value or an empty node if the value was null.
   */
  private Node createTextNode(Hashtable kv, String key, Document doc, boolean useCData) {
    Node answer = null;
    // A missing key yields "", so every mandatory element is written even when it has no text.
    String value = (String) getArg(kv, key);
    // use CDATA for text if needed.
    if (value.length() > 0 && useCData) {
      answer = doc.createCDATASection(value);
    } else {
      answer = doc.createTextNode(value);
    }
    return answer;
  }


  /**
   * Creates an <code>_export</code> element.
   * @param obj      Document object.
   * @param export   the exported node.
   * @param kv       Hashtable of properties that values that need to be
   *      applied to the created export element.
   * @param vector   A <code>Vector</code> of elements that may need
   *      to be appended to the new export element.
   * @return        An <code>Element</code> object.
   * @exception IOException
   */
  protected Object createExport(Object obj, Object export, Hashtable kv, Vector vector)
      throws IOException {
    Document doc = (Document) obj;
    // We were passed in an export node, use this over creating a new one
    Element exportElement = export != null ? (Element) export : doc.createElement("_export");
    // Add the export file element
    Element exportFileElement = doc.createElement("_exportFile");
    exportElement.appendChild(exportFileElement);
    // Add the standard name element
    Element standardNameElement = doc.createElement("_exportStandardName");
    exportFileElement.appendChild(standardNameElement);
    standardNameElement.appendChild(createTextNode(kv, "_exportStandardName", doc));
    // Add the filename element
    Element filenameElement = doc.createElement("_exportFilename");
    exportFileElement.appendChild(filenameElement);
    filenameElement.appendChild(createTextNode(kv, "_exportFilename", doc));
    // Add the raw data element and its children
    Element rawDataElement = doc.createElement("_exportRawData");
    exportFileElement.appendChild(rawDataElement);

    // _exportRawData must be present in kv and must be a Vector of Strings. This method gives no
    // default for it.
    Vector lines = (Vector) kv.get("_exportRawData");
    StringBuffer sb = new StringBuffer();
    Element line = null;
    Enumeration e = lines.elements();
    while (e.hasMoreElements()) {
      // Each line is wrapped in CDATA markers as plain text. The serializer therefore escapes the
      // markers, and a line "x" is written as &lt;![CDATA[x]]&gt; inside its _line element.
      sb.append(SPCSF_CDATA_START);
      sb.append((String) e.nextElement());
      sb.append(SPCSF_CDATA_END);
      line = doc.createElement("_line");
      line.appendChild(doc.createTextNode(sb.toString()));
      rawDataElement.appendChild(line);
      // The buffer is cleared so each _line holds only its own line.
      sb.setLength(0);
    }
    // Process element.
    Enumeration elements = vector.elements();
    while (elements.hasMoreElements()) {
      exportElement.appendChild((Element) elements.nextElement());
    }
    return exportElement;
  }


  /**
   * Writes document to a file and optionally validates the result.
   *
   * @param rootElement The root element for this document.
   * @param target The target file to write.
   * @exception IOException - bad I/O property.
   */
  protected void writeDocument(Object rootElement, String target)
      throws Exception {
    Document doc = (Document) rootElement;
    OutputFormat format = new OutputFormat(doc);
    String indent = System.getProperty(P_INDENT);
    // Indenting is turned on only when INDENT is exactly "1".
    if (indent != null && indent.equals("1")) {
      format.setIndenting(true);
    }
    FileOutputStream fos = new FileOutputStream(target);
    // The output is always UTF-8, whatever ENCODING says. createCopyWithDTD reads it back as UTF8
    // to match.
    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
    try {
      XMLSerializer serializer = new XMLSerializer(osw, format);
      serializer.asDOMSerializer();
      serializer.serialize(doc.getDocumentElement());

      String flag = System.getProperty(P_VALIDATE);
      // Validation runs only when VALIDATE is exactly "1", and it reads the file back from disk.
      if (flag != null && flag.equals("1")) {
        validate(target);
      }
    } finally {
      // clean up
      osw.close();
      fos.close();
    }
    ok(target + " completed\n");
  }


  /**
   * Gets a property value in the following order:
   * <ol>
   * <li>Return the value in kv if it is non-null and non-empty</li>
   * <li>Otherwise return the passed in default, if any</li>
   * <li>Otherwise return kv as a string for <code>coursedescription</code>,
   * or throw</li>
   * </ol>
   * @param kv Hashtable of properties
   * @param propName Name of property
   * @param fileName The CSV file name being processed
   * @param defaultValue
   * @return String the associated value of key
   * @exception ConversionException - Description of the Exception
   */
  protected String getProperty(Hashtable kv, String propName, String fileName,
      String defaultValue) throws ConversionException {
    // The value is found in this order: a non-empty value in kv, then the default, then, for
    // coursedescription only, the whole table as a string. Any other property with neither a value
    // nor a default throws.
    String val = null;
    Object obj = kv.get(propName);
    if (obj != null) {
      // Non-String values are accepted through toString, so a StringBuffer group from parseIniFile
      // works here.
      val = obj.toString();
    }
    if (val == null || val.length() == 0) {
      val = defaultValue;
      if (val == null) {
        if (propName.equalsIgnoreCase("coursedescription")) {
          val = kv.toString();
        } else if (fileName == null) {
          throw new ConversionException("No assigned value for " + propName);
        } else {
          throw new ConversionException(fileName, "No assigned value for " + propName);
        }
      } else {
        // Falling back to the default is reported only through info, so it is silent unless
        // INFOMESSAGE is "1".
        info(fileName + ": No assigned value for " + propName + ". Using default of \"" + val + "\"");
      }
    }
    return val;
  }


  /**
   * Returns a file's lines after the first as a single string.
   *
   * @param filename The file to slurp. Cannot be <code>null</code>.
   * @param lineBreak Appended after each line.
   * @return       The file's contents as a string. Never <code>null</code>.
   * @exception IOException - bad I/O property.
   */
  protected String slurpFile(String filename, String lineBreak)
      throws IOException {
    // The file is read with the ENCODING property, or with the platform default when that is
    // unset.
    InputStreamReader isr = openInputFile(filename, System.getProperty(P_ENCODING));
    String answer = slurpFile(isr, lineBreak);
    isr.close();
    return answer;
  }

  /**
   * Returns a file's lines after the first as a single string.
   *
   * @param file The file to slurp. Cannot be <code>null</code>.
   * @param lineBreak Appended after each line.
   * @return       The file's contents as a string. Never <code>null</code>.
   * @exception IOException - bad I/O property.
   */
  protected String slurpFile(File file, String lineBreak)
      throws IOException {
    InputStreamReader isr = openInputFile(file, System.getProperty(P_ENCODING));
    String answer = slurpFile(isr, lineBreak);
    isr.close();
    return answer;
  }


  /**
   * Returns a reader's lines after the first as a single string.
   *
   * @param isr The file to slurp. Cannot be <code>null</code>.
   * @param lineBreak Appended after each line.
   * @return       The file's contents as a string. Never <code>null</code>.
   * @exception IOException - bad I/O property.
   */
  protected String slurpFile(InputStreamReader isr, String lineBreak)
      throws IOException {
    StringBuffer sb = new StringBuffer();
    BufferedReader br = new BufferedReader(isr);
    // The first line is read and thrown away, so it never appears in the result. A file with one
    // line or none gives "".
    String input = br.readLine();
    while (input != null) {
      input = br.readLine();
      if (input != null) {
        // The line break is added after every kept line, including the last one.
        sb.append(input + lineBreak);
      }
    }
    br.close();
    return sb.toString();
  }


  /**
   * Returns a file's lines after the first as a vector of strings.
   *
   * @param filename The file to slurp. Cannot be <code>null</code>.
   * @return       The file's contents as a Vector. Never <code>null</code>.
   * @exception IOException - bad I/O property.
   */
  protected Vector slurpFileAsVector(String filename)
      throws IOException {
    InputStreamReader isr = openInputFile(filename, System.getProperty(P_ENCODING));
    BufferedReader br = new BufferedReader(isr);
    Vector answer = new Vector();
    // As in slurpFile, the first line is skipped. Only the lines after it become elements.
    String input = br.readLine();
    while (input != null) {
      input = br.readLine();
      if (input != null) {
        answer.addElement(input);
      }
    }
    br.close();
    isr.close();
    return answer;
  }


  /**
   * Filters out HTML tags and replacing them with the given replacement.
   *
   * @param input   to tokenize.
   * @param replace appended in place of each tag. Can be empty.
   * @return        a string.
   */
  protected String filterHTMLTags(String input, String replace) {
    // Everything from '<' up to the next '>' is dropped, and replace is written in its place. For
    // example, "a<b>c" with " " gives "a c".
    char[] chars = input.toCharArray();
    StringBuffer sb = new StringBuffer(input.length());
    boolean inTag = false;
    for (int i = 0; i < chars.length; i++) {
      // Characters inside a tag are dropped, including any further '<'.
      if (inTag) {
        if (chars[i] == '>') {
          inTag = false;
          // append replace.
          sb.append(replace);
        }
      } else {
        // look for more than 1 tag <<
        if (chars[i] == '<') {
          inTag = true;
        } else {
          sb.append(chars[i]);
        }
      }
    }
    return sb.toString();
  }


  /**
   * Loads a quoting filter.
   *
   * @return                      a hashtable, or <code>null</code> if no quote
   *      file is configured.
   */
  private Hashtable loadQuoteFilter() {
    BufferedReader r = null;
    FileReader fr = null;
    String input = null;
    String token = null;
    String token2 = null;
    // The count includes skipped lines, so error messages point at the real file line.
    int line = 1;
    Hashtable answer = null;
    // On an I/O or format error the stack trace is printed and the table read so far is returned.
    // If QUOTEFILE is unset, null is returned.
    try {
      // if property is not defined, then return null.
      String quoteFileName = System.getProperty(P_QUOTEFILE);
      if (quoteFileName != null) {
        fr = new FileReader(quoteFileName);
        r = new BufferedReader(fr);
        input = r.readLine();
        answer = new Hashtable();
        while (input != null) {
          input = input.trim();
          // Lines starting with '#' and blank lines are skipped. Every other line must hold
          // exactly two tokens separated by spaces.
          if (!input.startsWith("#") && input.length() != 0) {
            StringTokenizer st = new StringTokenizer(input, " ");
            if (st.hasMoreTokens()) {
              token = st.nextToken();
              if (st.hasMoreTokens()) {
                token2 = st.nextToken();
                if (!st.hasMoreTokens()) {
                  // The first token is a character code written in decimal, to match the key that
                  // quoteData builds.
                  answer.put(token, token2);
                } else {
                  throw new IOException(quoteFileName + ": line " + line + " has too many tokens");
                }
              } else {
                throw new IOException(quoteFileName + ": line " + line + " has only 1 token");
              }
            } else {
              throw new IOException(quoteFileName + ": line " + line + " has no tokens");
            }
          }
          input = r.readLine();
          line++;
        }
        r.close();
        fr.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return answer;
  }


  /**
   * Quotes text if necessary.
   *
   * @param in    data to quote
   * @return      string quoted data
   */
  private String quoteData(String in) {
    String answer = in;
    if (in != null && in.length() != 0) {
      // lazy load if not found.
      if (quoteFilter == null) {
        quoteFilter = loadQuoteFilter();
      }
      if (quoteFilter != null) {
        StringBuffer sb = new StringBuffer(in.length());
        char[] chars = in.toCharArray();
        String token = null;
        String mapped = null;
        int i = -1;
        for (i = 0; i < chars.length; i++) {
          char c = chars[i];
          // Keys are decimal char codes, so 'A' is looked up as "65". A surrogate pair is looked
          // up one half at a time.
          token = "" + ((int) c);
          mapped = (String) quoteFilter.get(token);
          if (mapped != null) {
            sb.append(mapped);
          } else {
            sb.append(chars[i]);
          }
        }
        answer = sb.toString();
      }
    }
    return answer;
  }


  /**
   * Returns a value from the hashtable or "" if no arg is found. Helps
   * prevent null-pointers.
   *
   * @param kv  hash to look at.
   * @param key key to look for.
   * @return    the value for the key.
   */
  private String getArg(Hashtable kv, String key) {
    String value = (String) kv.get(key);
    String answer = null;
    // Every value placed in an element through createTextNode goes through the quote filter first.
    // Empty and missing values are not quoted.
    answer = (value == null) ? "" : quoteData(value);
    return answer;
  }


  /**
   * Writes a warning.
   *
   * @param msg to write.
   */
  protected void warn(String msg) {
    // Warnings go to stderr and into the error log kept by getErrorLog.
    writeToErrorLog("WARN: " + msg);
  }


  /**
   * Writes informational message. Messages can be enabled or disabled by
   * setting the Java command-line property <code>INFOMESSAGE</code> to
   * <code>1</code>.
   *
   * @param msg to write.
   */
  protected void info(String msg) {
    // check to see if allowed.
    String flag = System.getProperty(P_INFOMESSAGE);
    // Info messages print only when INFOMESSAGE is exactly "1".
    if (flag != null && flag.equals("1")) {
      System.out.println("info: " + msg);
    }
  }


  /**
   * Writes an OK.
   *
   * @param msg to write.
   */
  protected void ok(String msg) {
    System.out.println("OK: " + msg);
  }


  /**
   * Writes an error. Static method for main line catching at command lines.
   *
   * @param msg to write.
   */
  protected static void error(String msg) {
    String output = "ERROR: " + msg;
    System.err.println(output);
  }


  /**
   * Dumps a vector.
   *
   * @param infos vector to dump.
   */
  protected void dumpVector(Vector infos) {
    int i = 0;
    System.out.println("**");
    Enumeration e = infos.elements();
    while (e.hasMoreElements()) {
      String content = (String) e.nextElement();
      System.out.println(" [" + i + "] >" + content + "<");
      i++;
    }
  }


  /**
   * Dumps CSV results.
   *
   * @param v Vector of hashtables.
   */
  protected void dumpCsvResults(Vector v) {
    // Column headers are taken from the first entry only, so an empty vector throws, and rows are
    // assumed to share the same keys. Hashtable order is not fixed, so columns may not line up
    // with the header.
    Hashtable entry = (Hashtable) v.elementAt(0);
    StringBuffer sb = new StringBuffer("**\n");
    Enumeration keys = entry.keys();
    String comma = "";
    while (keys.hasMoreElements()) {
      sb.append(comma);
      sb.append((String) keys.nextElement());
      comma = ", ";
    }
    System.out.println(sb);
    sb = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      comma = "";
      entry = (Hashtable) v.elementAt(i);
      keys = entry.keys();
      while (keys.hasMoreElements()) {
        sb.append(comma);
        sb.append((String) entry.get((String) keys.nextElement()));
        comma = ", ";
      }
      System.out.println(sb);
      sb.setLength(0);
    }
  }


  /**
   * Dumps .ini results.
   *
   * @param results to dump.
   */
  protected void dumpIniResults(Hashtable results) {
    Enumeration eVector = results.keys();
    while (eVector.hasMoreElements()) {
      String group = (String) eVector.nextElement();
      Object o = results.get(group);
      System.out.println("[" + group + "]");
      if (o instanceof Hashtable) {
        Hashtable data = (Hashtable) o;
        Enumeration eData = data.keys();
        while (eData.hasMoreElements()) {
          String key = (String) eData.nextElement();
          System.out.println(key + "=" + data.get(key));
        }
      } else {
        System.out.println(o);
      }
    }
  }


  /**
   * Validates a copy of the file that declares the DTD from the
   * <code>DTDFILE</code> property (default <code>../dtd/spcsf.dtd</code>)
   * so that we can validate locally.
   *
   * @param fn filename to validate.
   * @exception Exception - validation failed (for whatever reason).
   */
  protected void validate(String fn)
      throws Exception {
    // SAXCount is run on a temporary copy that has a DOCTYPE added, not on the target file itself.
    String[] args = {"-v", createCopyWithDTD(fn)};
    SAXCount.main(args);
  }


  /**
   * Creates a copy of the output file into a tmp directory,
   * making sure there be a good DTD on that copy. It must be
   * the second line of the csf file. It is configurable via a property,
   * with a default value of <code>../dtd/spcsf.dtd</code>
   *
   * @param fn to copy and fix up.
   * @return   the filename of the tmp copy of the output file.
   * @exception Exception - bad I/O property.
   */
  private String createCopyWithDTD(String fn)
      throws Exception {
    BufferedReader br = null;
    String dtdFile = System.getProperty(P_DTDFILE);
    if (dtdFile == null) {
      // The default DTD path is relative, so validation depends on the current working directory.
      dtdFile = "../dtd/spcsf.dtd";
    }
    String dirName = makeTmpDir();
    File input = new File(fn);
    InputStreamReader isr = openInputFile(input, "UTF8");
    br = new BufferedReader(isr);
    OutputStreamWriter fw = null;

    // The copy keeps the output file's name inside ./tmp, so outputs with the same name overwrite
    // each other's copies.
    String tmpFileName = dirName + File.separator + input.getName();
    fw = openOutputFile(tmpFileName, "UTF8");

    int i = 0;
    String lineBreak = "\n";
    String content = br.readLine();
    while (content != null) {
      // The DOCTYPE goes before the second line. This assumes line one is the XML declaration and
      // line two starts the root element. A one-line file gets no DOCTYPE.
      if (i == 1) {
        // doctype goes on line 2.
        fw.write("<!DOCTYPE content SYSTEM \"" + dtdFile + "\">\n");
      }
      fw.write(content + lineBreak);
      content = br.readLine();
      i++;
    }
    br.close();
    isr.close();
    fw.close();
    return tmpFileName;
  }


  /**
   * Create the <code>tmp</code> directory where it is needed.
   *
   * @return        directory name
   * @exception IOException - directory couldn't be created.
   */
  private String makeTmpDir()
      throws IOException {
    // tmp is relative to the working directory. An existing plain file named tmp passes the exists
    // check.
    File dir = new File("tmp");
    if (!dir.exists()) {
      if (!dir.mkdir()) {
        throw new IOException("Could not create: " + dir);
      }
    }
    return dir.getName();
  }


  /**
   * Sets an input file. The file extension is irrelevant.
   *
   * @param fileToOpen from which to open.
   * @param encoding text encoding. Use <code>null</code> for the current
   *      platform's default.
   * @return               an input stream reader.
   *
   * @exception IOException - bad I/O property.
   */
  protected InputStreamReader openInputFile(String fileToOpen, String encoding)
      throws IOException {
    System.out.println("Loading " + fileToOpen);
    InputStreamReader answer = null;
    // platform default encoding?
    if (encoding == null) {
      answer = new FileReader(fileToOpen);
    } else {
      // explicit encoding.
      FileInputStream fis = new FileInputStream(fileToOpen);
      try {
        answer = new InputStreamReader(fis, encoding);
      } catch (UnsupportedEncodingException u) {
        error("Encoding: " + encoding + " not supported");
        fis.close();
        throw u;
      }
    }
    return answer;
  }


  /**
   * Sets an input file. The file extension is irrelevant.
   *
   * @param file from which to open.
   * @param encoding text encoding. Use <code>null</code> for the current
   *      platform's default.
   * @return               an input stream reader.
   *
   * @exception IOException - bad I/O property.
   */
  protected InputStreamReader openInputFile(File file, String encoding)
      throws IOException {
    InputStreamReader answer = null;
    // platform default encoding?
    if (encoding == null) {
      answer = new FileReader(file);
    } else {
      // explicit encoding.
      FileInputStream fis = new FileInputStream(file);
      try {
        answer = new InputStreamReader(fis, encoding);
      } catch (UnsupportedEncodingException u) {
        error("Encoding: " + encoding + " not supported");
        fis.close();
        throw u;
      }
    }
    return answer;
  }


  /**
   * Sets an output file. The extension  is irrelevant.
   *
   * @param fileToOpen to write.
   * @param encoding text encoding. Use <code>null</code> for the current
   *      platform's default.
   * @return       the writer for the file defined.
   * @exception IOException - bad I/O property.
   */
  protected OutputStreamWriter openOutputFile(String fileToOpen, String encoding)
      throws IOException {
    OutputStreamWriter answer = null;
    // platform default encoding?
    if (encoding == null) {
      answer = new FileWriter(fileToOpen);
    } else {
      // explicit encoding.
      FileOutputStream fos = new FileOutputStream(fileToOpen);
      try {
        answer = new OutputStreamWriter(fos, encoding);
      } catch (UnsupportedEncodingException u) {
        error("Encoding: " + encoding + " not supported");
      }
    }
    return answer;
  }

  /**
   * Creates a new <code>_extra</code> attribute element.
   *
   * @param doc    Document to create the element from.
   * @param name   Attribute name for _extra element.
   * @param value  Text value for _extra element.
   * @return       The newly created <code>_extra</code> element.
   */
  protected Element createExtraNode(Document doc, String name, String value) {
    // The name goes in the name attribute and the value goes in as plain text, without the quote
    // filter.
    Element element = doc.createElement("_extra");
    Attr attr = doc.createAttribute("name");
    attr.setValue(name);
    element.setAttributeNode(attr);
    element.appendChild(doc.createTextNode(value));
    return element;
  }


  /**
   * Writes to error log as well as to system error
   *
   *@param message    The message to write to the error log
   */
  public void writeToErrorLog(String message)
  {
    System.err.println(message);
    errorLog.append(message);
  }

  /**
   *Gets the errorLog attribute of the SpcsfConverter object
   *
   *@return    The errorLog value
   */
  public String getErrorLog()
  {
    return errorLog.toString();
  }

  /**
   *Gets the scoCounter attribute of the SpcsfConverter object
   *
   *@return    The scoCounter value
   */
  public int getScoCounter()
  {
    return scoCount;
  }


  /**
   *Gets the course language
   *
   *@return    The courseLang value
   */
  public String getCourseLang()
  {
    return courseLang;
  }
}
