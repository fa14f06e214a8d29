/*
 * A Swing window collects a source directory, a destination directory, an optional course version
 * and launch-window settings, then passes them to
 * PassiveCourseCreatorAuto.createPassiveCourseGivenCourseVersion to build a course. Choosing a
 * source directory also loads a PassiveDataFile from it and copies its window width, height and
 * flags into the form. The last source and destination directories chosen are kept in a
 * GUIUsageFile, which is loaded lazily on first use and written back only by the Close button.
 * Every edit to the window fields re-runs one check that labels the settings as default or not.
 * The settings become a comma-separated parameter string only when the course is created.
 */
package com.zenvinor.lms.integration.passive.gui;

import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.passive.PassiveCourseCreatorAuto;
import com.zenvinor.lms.integration.passive.PassiveDataFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JFramePassiveCourseCreator extends JFrame  {
	/**
	 * Name handed to GUIUsageFile both for reading and for writing the remembered directories.
	 */
	private final String USAGE_FILENAME = "coursecreator.usage";
	/**
	 * Loaded on first need by any of the four last-access methods and reused after that. It stays
	 * null until a directory chooser is opened, and in that case Close writes nothing.
	 */
	private GUIUsageFile m_usage = null;
	/**
	 * Set from the chosen source directory and read only by updateWindowParameters. It keeps its
	 * previous value when loading fails.
	 */
	private PassiveDataFile m_dataFile = null;
	
	//Texfield limit for 4 characters only.
    private static final int TEXT_FIELD_LIMIT = 4;
	
	/**
	 * Builds and lays out the components but does not install the length-limited documents. main
	 * calls limitWindowTextFields for that before showing the frame.
	 */
	public JFramePassiveCourseCreator() {
		initComponents();
	}

	/**
	 * Creates every component first, then configures the three panels and adds them top to bottom
	 * in a vertical BoxLayout: directory setup, launch window parameters, and the Close/Create
	 * buttons.
	 */
	private void initComponents() {
		jPanelSetup = new JPanel();
		jLabel1 = new JLabel();
		jTextFieldVersion = new JTextField();
		jLabel2 = new JLabel();
		jTextFieldSource = new JTextField();
		jLabel3 = new JLabel();
		jTextFieldDest = new JTextField();
		jButtonSource = new JButton();
		jButtonDest = new JButton();
		jLabel4 = new JLabel();
		jPanelWindow = new JPanel();
		jLabelWidth = new JLabel();
		jLabelHeight = new JLabel();
		jCheckBoxScrollbars = new JCheckBox();
		jCheckBoxResize = new JCheckBox();
		jTextFieldWidth = new JTextField();
		jButtonDefaults = new JButton();
		jTextFieldheight = new JTextField();
		jLabelParams = new JLabel();
		jPanelGo = new JPanel();
		jButtonClose = new JButton();
		jButtonCreate = new JButton();

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		setTitle("ZenviNor Express Guide Creator Utility");
		setResizable(false);
		// Closing from the title bar goes through exitForm, which exits without saving the usage
		// file, unlike the Close button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitForm(e);
			}
		});

		// Setup grid: row 0 holds the version label, field and hint. Rows 1 and 2 each hold a
		// label in column 0, a path field spanning columns 1 to 5 and a chooser button in column
		// 6.
		jPanelSetup.setLayout(new GridBagLayout());

		jPanelSetup.setBorder(new TitledBorder("Please select the source and destination directories"));
		jLabel1.setFont(new Font("Dialog", Font.PLAIN, 10));
		jLabel1.setText("(override version)");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.gridwidth = 5;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(0, 10, 5, 0);
		jPanelSetup.add(jLabel1, gridBagConstraints3);

		// Preferred sizes fix the field heights at 20 and set the starting widths that pack uses.
		jTextFieldVersion.setPreferredSize(new Dimension(90, 20));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(0, 5, 5, 0);
		jPanelSetup.add(jTextFieldVersion, gridBagConstraints2);

		jLabel2.setText("Course version:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		jPanelSetup.add(jLabel2, gridBagConstraints1);

		jTextFieldSource.setPreferredSize(new Dimension(250, 20));
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 1;
		gridBagConstraints11.gridwidth = 5;
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		// weightx lets the path field take any spare width when the panel is wider than its
		// preferred size.
		gridBagConstraints11.weightx = 1.0;
		gridBagConstraints11.insets = new Insets(0, 5, 0, 0);
		jPanelSetup.add(jTextFieldSource, gridBagConstraints11);

		jLabel3.setText("Express Guide source directory:");
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 1;
		gridBagConstraints21.anchor = GridBagConstraints.WEST;
		gridBagConstraints21.insets = new Insets(0, 5, 0, 0);
		jPanelSetup.add(jLabel3, gridBagConstraints21);

		jTextFieldDest.setPreferredSize(new Dimension(250, 20));
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 2;
		gridBagConstraints12.gridwidth = 5;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.weightx = 1.0;
		gridBagConstraints12.insets = new Insets(0, 5, 0, 0);
		

		jPanelSetup.add(jTextFieldDest, gridBagConstraints12);

		jButtonSource.setText("...");
		jButtonSource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSourceActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
		gridBagConstraints41.gridx = 6;
		gridBagConstraints41.gridy = 1;
		gridBagConstraints41.anchor = GridBagConstraints.WEST;
		gridBagConstraints41.insets = new Insets(0, 5, 0, 0);
		jPanelSetup.add(jButtonSource, gridBagConstraints41);

		jButtonDest.setText("...");
		jButtonDest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDestActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		gridBagConstraints31.gridx = 6;
		gridBagConstraints31.gridy = 2;
		gridBagConstraints31.anchor = GridBagConstraints.WEST;
		gridBagConstraints31.insets = new Insets(5, 5, 0, 0);
		jPanelSetup.add(jButtonDest, gridBagConstraints31);

		jLabel4.setText("Destination directory:");
		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.gridx = 0;
		gridBagConstraints22.gridy = 2;
		gridBagConstraints22.anchor = GridBagConstraints.WEST;
		gridBagConstraints22.insets = new Insets(0, 5, 0, 0);
		jPanelSetup.add(jLabel4, gridBagConstraints22);

		getContentPane().add(jPanelSetup);

		// Window grid row 0 holds the Width label, width field, Height label, height field, then
		// the two check boxes in columns 4 and 5. Row 1 holds the status label across columns 0 to
		// 2 and the defaults button in column 5.
		jPanelWindow.setLayout(new GridBagLayout());

		jPanelWindow.setBorder(new TitledBorder("Launch window parameters"));
		jLabelWidth.setText("Width:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
		jPanelWindow.add(jLabelWidth, gridBagConstraints5);

		jLabelHeight.setText("Height:");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.anchor = GridBagConstraints.EAST;
		gridBagConstraints4.insets = new Insets(5, 10, 0, 5);
		jPanelWindow.add(jLabelHeight, gridBagConstraints4);

		// The starting state is scrollbars on, resize off and a size of 788 by 569, which is
		// exactly what checkForDefaultWindowParams treats as default.
		jCheckBoxScrollbars.setSelected(true);
		jCheckBoxScrollbars.setText("Scrollbars on");
		jCheckBoxScrollbars.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxScrollbarsActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints91 = new GridBagConstraints();
		gridBagConstraints91.gridx = 4;
		gridBagConstraints91.gridy = 0;
		gridBagConstraints91.anchor = GridBagConstraints.WEST;
		gridBagConstraints91.insets = new Insets(5, 10, 0, 5);
		jPanelWindow.add(jCheckBoxScrollbars, gridBagConstraints91);

		jCheckBoxResize.setText("Resize on");
		jCheckBoxResize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxResizeActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 5;
		gridBagConstraints8.gridy = 0;
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		gridBagConstraints8.insets = new Insets(5, 10, 0, 5);
		jPanelWindow.add(jCheckBoxResize, gridBagConstraints8);

		jTextFieldWidth.setText("788");
		jTextFieldWidth.setPreferredSize(new Dimension(80, 20));
		// Enter, loss of focus and each key release all re-run the default check, so the status
		// label follows the typing as it happens.
		jTextFieldWidth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldWidthActionPerformed(e);
			}
		});

		jTextFieldWidth.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				jTextFieldWidthFocusLost(e);
			}
		});

		jTextFieldWidth.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				jTextFieldWidthKeyReleased(e);
			}
		});

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
		jPanelWindow.add(jTextFieldWidth, gridBagConstraints6);

		jButtonDefaults.setText("Set defaults");
		jButtonDefaults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDefaultsActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 5;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.insets = new Insets(10, 5, 5, 5);
		jPanelWindow.add(jButtonDefaults, gridBagConstraints10);

		jTextFieldheight.setText("569");
		jTextFieldheight.setPreferredSize(new Dimension(80, 20));
		jTextFieldheight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldheightActionPerformed(e);
			}
		});

		jTextFieldheight.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				jTextFieldheightFocusLost(e);
			}
		});

		jTextFieldheight.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				jTextFieldheightKeyReleased(e);
			}
		});

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 3;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
		jPanelWindow.add(jTextFieldheight, gridBagConstraints7);

		jLabelParams.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabelParams.setText("default parameters shown");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.gridwidth = 3;
		jPanelWindow.add(jLabelParams, gridBagConstraints9);

		getContentPane().add(jPanelWindow);

		// Both buttons get weightx 1.0 with opposite anchors, which splits the row so that Close
		// sits on the left and Create on the right.
		jPanelGo.setLayout(new GridBagLayout());

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCloseActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 0;
		gridBagConstraints14.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints14.anchor = GridBagConstraints.WEST;
		gridBagConstraints14.weightx = 1.0;
		jPanelGo.add(jButtonClose, gridBagConstraints14);

		jButtonCreate.setText("Create Course");
		jButtonCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCreateActionPerformed(e);
			}
		});

		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 0;
		gridBagConstraints13.insets = new Insets(5, 0, 5, 5);
		gridBagConstraints13.anchor = GridBagConstraints.EAST;
		gridBagConstraints13.weightx = 1.0;
		jPanelGo.add(jButtonCreate, gridBagConstraints13);

		getContentPane().add(jPanelGo);

		// pack must come after every add, because it sizes the frame from the preferred sizes of
		// the components already present. With setResizable(false), this stays the window size.
		pack();
	}
	
	/**
	 * Each of the eight field and check-box handlers only delegates to
	 * checkForDefaultWindowParams. They differ only in which event fires them.
	 */
	final void jTextFieldWidthKeyReleased(KeyEvent e) {
		checkForDefaultWindowParams();
	}
	
	final void jTextFieldheightKeyReleased(KeyEvent e) {
		checkForDefaultWindowParams();
	}
	
	final void jTextFieldheightFocusLost(FocusEvent e) {
		checkForDefaultWindowParams();
	}
	
	final void jTextFieldWidthFocusLost(FocusEvent e) {
		checkForDefaultWindowParams();
	}
	
	private void jTextFieldWidthActionPerformed(ActionEvent evt) {
		checkForDefaultWindowParams();
	}

	private void jTextFieldheightActionPerformed(ActionEvent evt) {
		checkForDefaultWindowParams();
	}

	private void jCheckBoxResizeActionPerformed(ActionEvent evt) {
		checkForDefaultWindowParams();
	}

	private void jCheckBoxScrollbarsActionPerformed(ActionEvent evt) {
		checkForDefaultWindowParams();
	}

	/**
	 * Restores the values the constructor starts with. The label is set directly, to the same text
	 * checkForDefaultWindowParams would produce for these values.
	 */
	private void jButtonDefaultsActionPerformed(ActionEvent evt) {
		jTextFieldWidth.setText("788");
		jTextFieldheight.setText("569");
		jCheckBoxResize.setSelected(false);
		jCheckBoxScrollbars.setSelected(true);
		jLabelParams.setText("default values");
	}

	/**
	 * Opens a directories-only chooser at the last destination recorded in the usage file, if
	 * there is one. Any exception, including one from reading the usage file, is shown in an error
	 * dialog.
	 */
	private void jButtonDestActionPerformed(ActionEvent evt) {
		try {
			JFileChooser directoryDialog = new JFileChooser();
			directoryDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			directoryDialog.setApproveButtonText("Select Directory");

			File startDir = getLastDestAccess();
			if (startDir != null) {
				directoryDialog.setCurrentDirectory(startDir);
			}

			// Only an approved choice is used; Cancel, or no choice, leaves the field and usage file
			// unchanged.
			File selectedDir = directoryDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? directoryDialog.getSelectedFile() : null;
			if (selectedDir != null) {
				// setLastDestAccess creates the usage object if needed, so the choice is
				// remembered for the next chooser and saved on Close.
				jTextFieldDest.setText(selectedDir.getAbsolutePath());
				setLastDestAccess(selectedDir);
			}
		} catch (Exception e) {
			printExceptionError(e);
		}
	}

	/**
	 * Follows the same chooser flow as the destination button, with one added step: it loads the
	 * data file from the chosen directory.
	 */
	private void jButtonSourceActionPerformed(ActionEvent evt) {
		try {
			JFileChooser directoryDialog = new JFileChooser();
			directoryDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			directoryDialog.setApproveButtonText("Select Directory");

			File startDir = getLastSourceAccess();
			if (startDir != null) {
				directoryDialog.setCurrentDirectory(startDir);
			}

			File selectedDir = directoryDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? directoryDialog.getSelectedFile() : null;
			if (selectedDir != null) {
				//set the last source access
				jTextFieldSource.setText(selectedDir.getAbsolutePath());
				setLastSourceAccess(selectedDir);
				// Loading and copying the window settings have their own try, so a directory
				// without a readable data file still counts as chosen. The path and usage entry
				// are already set, and the error is dropped without a dialog.
				try {
					m_dataFile = PassiveCourseCreatorAuto.loadDataFile(selectedDir.getAbsolutePath());
					updateWindowParameters();
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			printExceptionError(e);
		}
	}

	/**
	 * Only checks that both paths are non-empty; the version is passed through as typed, even when
	 * blank. Java evaluates arguments first, so a non-numeric width or height makes
	 * buildWindowParameterString throw before the create call is made, and the catch shows that
	 * error.
	 */
	private void jButtonCreateActionPerformed(ActionEvent evt) {
		String strSource = jTextFieldSource.getText();
		String strDest = jTextFieldDest.getText();

		boolean bInputError = false;
		if ((strSource == null) || (strDest == null) || (strSource.length() == 0) || (strDest.length() == 0)) {
			bInputError = true;
		}

		if (bInputError) {
			JOptionPane.showMessageDialog(this, "Please set the source and destination directories", "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				PassiveCourseCreatorAuto.createPassiveCourseGivenCourseVersion(jTextFieldSource.getText(),
						jTextFieldDest.getText(), jTextFieldVersion.getText(), buildWindowParameterString());
				JOptionPane.showMessageDialog(this,
						"The course has been created: please check the console output for confirmation.",
						"Confirmation", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				// Only the exception message is shown, so the dialog text depends on what the
				// create call or the number check put there.
				JOptionPane.showMessageDialog(this, "ERROR: " + e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The usage file is saved first, and a failed save only shows a dialog. The process exits
	 * either way.
	 */
	private void jButtonCloseActionPerformed(ActionEvent evt) {
		try {
			saveUsageFile();
		} catch (Exception e) {
			printExceptionError(e);
		}
		System.exit(0);
	}

	final void exitForm(WindowEvent evt) {
		System.exit(0);
	}
	
	/**
	 * limitWindowTextFields runs before the frame is shown, so the size fields are never visible
	 * with their original documents.
	 */
	public static void main(String[] args) {
		JFramePassiveCourseCreator frameObject = new JFramePassiveCourseCreator();
		frameObject.limitWindowTextFields();
		frameObject.show();
	}
	
	/**
	 * setDocument swaps out the text model, so the field shows the new document's content instead
	 * of its earlier text. The default values are therefore written again right after each swap.
	 */
	public void limitWindowTextFields() {
	    jTextFieldWidth.setDocument(new jTextFieldLimitDocument(TEXT_FIELD_LIMIT));
	    jTextFieldWidth.setText("788");
	    jTextFieldheight.setDocument(new jTextFieldLimitDocument(TEXT_FIELD_LIMIT));
	    jTextFieldheight.setText("569");  
	}

	/**
	 * Returns null when no source was recorded, which leaves the chooser on its default start
	 * directory.
	 */
	private File getLastSourceAccess() throws ConversionException {
		File dirAccess = null;
		if (m_usage == null) {
			m_usage = getUsageFile();
		}

		if (m_usage != null) {
			String lastSourceDirString = m_usage.getSourceDirLastAccess();
			if (lastSourceDirString != null) {
				dirAccess = new File(lastSourceDirString);
			}
		}
		return dirAccess;
	}

	/**
	 * Works the same way as getLastSourceAccess, but for the destination entry.
	 */
	private File getLastDestAccess() throws ConversionException {
		File dirAccess = null;
		if (m_usage == null) {
			m_usage = getUsageFile();
		}

		if (m_usage != null) {
			String lastDestDirString = m_usage.getDestinationDirLastAccess();
			if (lastDestDirString != null) {
				dirAccess = new File(lastDestDirString);
			}
		}
		return dirAccess;
	}

	/**
	 * Records the absolute path in memory only. It reaches disk when saveUsageFile runs on Close.
	 */
	private void setLastSourceAccess(File lastAccess) throws ConversionException {
		if (m_usage == null) {
			m_usage = getUsageFile();
		}

		if (m_usage != null) {
			m_usage.setSourceDirLastAccess(lastAccess.getAbsolutePath());
		}
	}

	private void setLastDestAccess(File lastAccess) throws ConversionException {
		if (m_usage == null) {
			m_usage = getUsageFile();
		}

		if (m_usage != null) {
			m_usage.setDestinationDirLastAccess(lastAccess.getAbsolutePath());
		}
	}

	/**
	 * Falls back to a new GUIUsageFile when readFile returns null, so callers get null only if
	 * newFile returns null.
	 */
	private GUIUsageFile getUsageFile() throws ConversionException {
		GUIUsageFile usage = GUIUsageFile.readFile(USAGE_FILENAME);

		if (usage == null) {
			usage = GUIUsageFile.newFile();
		}

		return usage;
	}

	private void saveUsageFile() throws ConversionException {
		if (m_usage != null) {
			m_usage.writeDataFile(USAGE_FILENAME);
		}
	}

	/**
	 * Copies window settings from the loaded data file into the form. Text longer than
	 * TEXT_FIELD_LIMIT is replaced by "9999", the largest four-digit value; for example, "12000"
	 * shows as 9999. A null value leaves its field unchanged, and a false flag never clears a
	 * check box, so only true flags change the boxes.
	 */
	private void updateWindowParameters() throws ConversionException {
		String strHeight = null;
		String strWidth = null;
		boolean bResize = false;
		boolean bScroll = false;

		if (m_dataFile != null) {
			strHeight = m_dataFile.getWindowHeight();
			strWidth = m_dataFile.getWindowWidth();
			bResize = m_dataFile.getWindowResizeFlag();
			bScroll = m_dataFile.getWindowScrollbarFlag();

			if (strHeight != null) {
			    if (strHeight.length() > TEXT_FIELD_LIMIT) {
			        strHeight = "9999";
			    }
				jTextFieldheight.setText(strHeight);
			}
			if (strWidth != null) {
			    if (strWidth.length() > TEXT_FIELD_LIMIT) {
			        strWidth = "9999";
			    }
				jTextFieldWidth.setText(strWidth);
			}

			if (bResize) {
				jCheckBoxResize.setSelected(bResize);
			}

			if (bScroll) {
				jCheckBoxScrollbars.setSelected(bScroll);
			}

			// The label is refreshed here because setText and setSelected called from code do not
			// fire the key or action events that the handlers listen for.
			checkForDefaultWindowParams();
		}
	}

	/**
	 * Validates both sizes first, so an invalid value throws ConversionException and no string is
	 * returned. With the defaults, the result is
	 * toolbar=no,resizable=no,menubar=0,width=788,height=569,scrollbars=yes. The field text is
	 * copied exactly as typed.
	 */
	private String buildWindowParameterString() throws ConversionException {
		//check the window parameters
		checkValueIsNumber("window width", jTextFieldWidth.getText());
		checkValueIsNumber("window height", jTextFieldheight.getText());

		String strWindowParams = "toolbar=no";
		if (jCheckBoxResize.isSelected()) {
			strWindowParams += ",resizable=yes";
		} else {
			strWindowParams += ",resizable=no";
		}
		strWindowParams += ",menubar=0";
		strWindowParams += (",width=" + jTextFieldWidth.getText());
		strWindowParams += (",height=" + jTextFieldheight.getText());

		if (jCheckBoxScrollbars.isSelected()) {
			strWindowParams += ",scrollbars=yes";
		} else {
			strWindowParams += ",scrollbars=no";
		}

		return strWindowParams;
	}

	/**
	 * Integer.decode accepts signed decimal, 0x or # hex, and leading-zero octal, so "0x300"
	 * passes and is passed on as typed. An empty field throws NumberFormatException, which becomes
	 * this ConversionException.
	 */
	private void checkValueIsNumber(String strName, String strValToCheck) throws ConversionException {
		try {
			Integer.decode(strValToCheck);
		} catch (NumberFormatException nfe) {
			throw new ConversionException("The value for " + strName + " must be a number");
		}
	}

	/**
	 * Compares the exact text, so "0788" counts as non-default even though the number is the same.
	 * All four conditions must hold for "default values".
	 */
	private void checkForDefaultWindowParams() {
		boolean bDefaultValues = true;
		if (!"788".equals(jTextFieldWidth.getText())) {
			bDefaultValues = false;
		}
		if (!"569".equals(jTextFieldheight.getText())) {
			bDefaultValues = false;
		}
		if (jCheckBoxResize.isSelected()) {
			bDefaultValues = false;
		}
		if (!jCheckBoxScrollbars.isSelected()) {
			bDefaultValues = false;
		}

		if (bDefaultValues) {
			jLabelParams.setText("default values");
		} else {
			jLabelParams.setText("non default values");
		}
	}
	
	/**
	 * Shows only the exception message, so an exception without a message appears as "ERROR:
	 * null".
	 */
	private void printExceptionError(Exception e) {
		JOptionPane.showMessageDialog(this, "ERROR: " + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * These component fields are assigned in initComponents and used by the handlers. The width
	 * and height fields and the two check boxes are the inputs that buildWindowParameterString
	 * reads.
	 */
	private JButton jButtonClose;
	private JButton jButtonCreate;
	private JButton jButtonDefaults;
	private JButton jButtonDest;
	private JButton jButtonSource;
	private JCheckBox jCheckBoxResize;
	private JCheckBox jCheckBoxScrollbars;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabelHeight;
	private JLabel jLabelParams;
	private JLabel jLabelWidth;
	private JPanel jPanelGo;
	private JPanel jPanelSetup;
	private JPanel jPanelWindow;
	private JTextField jTextFieldDest;
	private JTextField jTextFieldSource;
	private JTextField jTextFieldVersion;
	private JTextField jTextFieldWidth;
	private JTextField jTextFieldheight;
}
