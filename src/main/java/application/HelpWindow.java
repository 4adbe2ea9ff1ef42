/*
 * Shows the HTML help pages in a fixed 700 by 700 utility window, with a clickable flag that
 * switches between English and Swedish. The constructor builds the scene once, and setup must be
 * called before each showing to place the window and load the page. The lang field caches the
 * loaded language, and the flag handler flips it by calling setup with the other index.
 */
package application;

import java.awt.Dimension;
import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

//  =======================
//  ==  H e l p   s t a g e
//  =======================


public class HelpWindow extends Stage { 

  MainPane    mainPane;
  Texts       texts;
  Stage       stage;
  
  Pane	      pane      = new Pane();
  Dimension	  hSize     = new Dimension(700, 700);
  WebView     browser   = new WebView();
  WebEngine   engine	= browser.getEngine();
  ImageView   hFlag		= new ImageView();
  Cursor      hand		= Cursor.HAND;
  
  /**
   * -1 matches no language index, so the first setup call always loads a page and a flag.
   */
  int lang = -1;

  //  ==========================================================================
  
  public HelpWindow(MainPane mainPane) {

    super(StageStyle.UTILITY);
    this.mainPane = mainPane;
    texts         = mainPane.T;
    stage		  = this;

    try { init(); } 
    catch (Exception ex) { ex.printStackTrace(); }
  }

// ==========================================================================
  private void init()  throws Exception {

     setTitle("Algerian " + texts.get(43));
	  
 	 Scene scene = new Scene(pane, hSize.width, hSize.height);
     scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
     setScene(scene);
     
     initModality(Modality.NONE);
     setResizable(false);
 
     pane.getChildren().add(browser);
     browser.setPrefSize(hSize.width, hSize.height);		
     
     // The flag is added after the browser so it is drawn over the page, near the top-right corner
     // of the scene.
     hFlag.relocate(630, 13);
     hFlag.setId("LANG");
     hFlag.setCursor(hand);
     hFlag.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
     pane.getChildren().add(hFlag);    
  }

// ==========================================================================
   public void setup(int language) {

	 // The window is placed at a fixed offset from the main window on every call, even when the
	 // language is unchanged.
	 setX(mainPane.stage.getX() + 260);
	 setY(mainPane.stage.getY() + 65);
	
	 if (lang != language) {
	     String helpName;
	     String flagName;
	     
	     // Language 0 loads the English page and shows the Swedish flag, and any other value does
	     // the reverse, so the flag always offers the language not shown.
	     if (language == 0) {
	    	 helpName = mainPane.hlib + "help_us.html";
	    	 flagName = "file:" + mainPane.hlib + "flag_sv.png";
	     }
	     else {
	    	 helpName = mainPane.hlib + "help_sv.html";
	    	 flagName = "file:" + mainPane.hlib + "flag_us.png";
	     }
	     
	     try {
	    	Image flagImage = new Image(flagName);
	    	hFlag.setImage(flagImage);
	    	
			engine.load(new File(helpName).toURI().toURL().toString());
		}
		
	  catch (Exception exp) {
		  System.err.println(String.format("Couldn't find file: %s or %s", helpName, flagName));
		  exp.printStackTrace();
	  }
	 
	 // This is set after the try, so a failed load still counts as loaded for this language.
	 lang = language;
	}
  }

 // ==========================================================================
    EventHandler <MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
    	
        @Override
        public void handle(final MouseEvent e) {
        	// Any state other than 1 switches to index 1.
        	if (lang == 1)
        		setup(0);
        	else
        		setup(1);
        }
     };

}  // class HelpWindow
