/*
 * Holds the program's user-interface messages as two parallel arrays, English and Swedish, and
 * serves them by numeric index. setLang points texts at one of the arrays, and get returns the
 * entry at the given index from the current one. This way every caller's message number means the
 * same message in both languages. setLang must run before the first get, since texts starts out
 * null.
 */
package application;

public class Texts {
 
   /**
    * These are the English messages, and index positions are the keys used throughout the program:
    * the help window takes 43 for its title, and 64 to 67 are the score panel captions. New
    * messages therefore go at the same position in both arrays, and existing ones must not shift.
    */
   String[] te = {"Start a new game", "Quit game", "Statistics", "Settings", "Help and about", "I've had emough", 
		          "Error reading setup file ", "Click Play button to start a new game",
		          "You are a winner!", "You lose this game!", "You're pathetic!", "OK - well done!", "Sorry - try again!",  
		          "Hmm - another loss, I'm afraid. Quit?",    
		          "Confirmation", "Closing program", "Wanna save the game?", "Yes", "No", "Cancel", "Loading saved game...", "Cannot read saved game file!",
		          "Not a legal move!", "Remove suit cards", "Suite completed!", "New game started",

		          "Game settings", "Language:", "  Show column markers", "  Auto-dump cards", "  Auto-remove card suits", "Sound effects", "  Activate",  
		          "Card decks", "Background",
		          "Choose a card deck", "Cardbacks", "Choose cardbacks", "Choose background", "Click image to select", 
		          "Close",  
		          "When loneliness hits you...", "", "Help",
		          "Scoring", "Last score:", "High score:", "In a row", "Winning streak:", "Losing streak:", "Present:", "Totals", "Wins:", "Losses:", "Win ratio:", "Trend",
		          "Reset", " - new record!", "Reset puzzle",
		          "Backward", "Mark state", "Return to mark", "Forward", "To last state", "Cards left:", "Score:", "Time:",  "Game nr: ", "Want to discard your lousy record?", "Flips left:",
		          "Go buy a lottery ticket!", "What incredible luck!!!", "Not exactly fast, are we?", "Nice going!", "That was soo good!", "Sheer luck!!!", "Get a life!!!", "Not too bad!", 
		          "Piece of cake!", "Why don't you quit now!", "Sorry, but you're a loser!", "That was really lousy!", "Consider this as time lost!", "Hmmm, you know the rules?", 
		          "You're a joke!", "Bad luck, maybe?", "Get a life!", "My grandma plays better!", "It's not that easy!", "You'd better quit now!", 
		          "Your record sucks!",  
		          "Aren't you ashamed?", "Nothing to brag about!", "Click to remove cards", "Flip cards to bank", "Saved game loaded", "Allow window resizing", "Window size", "mini",
		          "small", "large", "full", ""};
 
   /**
    * These are the Swedish messages, and entry n must translate entry n of te. Both arrays must
    * keep the same length, or get returns a message with a different meaning or throws for indexes
    * that only one array holds.
    */
   String[] ts = {"Starta ett nytt spel", "Avsluta spelet", "Statistik", "Inställningar", "Hjälp och Om", "Jag har fått nog", 
		          "Fel vid inläsning av config-filen ", "Klicka på Spela-knappen för att starta ett nytt spel",
		          "Du är en vinnare!", "Det här spelet förlorar du!", "Du är patetisk!", "OK - bra gjort!", "Sorry - försök igen!",  
		          "Hmm - en ny förlust är jag rädd. Avsluta?",    
		          "Bekräftelse", "Avslutar programmet", "Vill du spara spelet?", "Ja", "Nej", "Avbryt", "Laddar sparat spel...", "Kan inte läsa in sparat spel!",
		          "Felaktigt drag!", "Tag bort färdiga kort", "Sviten komplett!", "Nytt spel startat",

		          "Spelet", "Språk:", "  Visa kolumn-markeringar", "  Auto-borttag av kort", "  Auto-borttag av sviter", "Ljudeffekter", "  Aktivera",
		          "Spelkort", "Bakgrund",
		          "Välj en kortlek", "Baksidor", "Välj baksida", "Välj bakgrund", "Klicka på bilden för att välja",
		          "Stäng",   
		          "När det känns litet ensamt...", "", "Hjälp",
		          "Poäng", "Senaste:", "Högsta:", "I rad", "Vinster:", "Förluster:", "Senast:", "Totalt", "Vinster:", "Förluster:", "Vinstandel:", "Trend",
		          "Nollställ", " - rekord!", "Återställ pusslet",
		          "Bakåt", "Markera läge", "Åter markerat läge", "Framåt", "Åter sista läge", "Kort kvar:", "Poäng:", "Tid:",  "Spel nr: ", "Vill du rensa din usla historia?", "Flips kvar:",
		          "Köp en lott!", "Snacka om tur!!!", "Du är inte snabb, direkt", "Snyggt jobbat!", "Det där var såå bra!", "Ren tur!!!", "Skaffa ett liv!!!", "Inte så dåligt!", 
		          "Lätt som en plätt!", "Varför inte lägga av nu?", "Sorry, men du är en loser!", "Det där var riktigt uselt!", "Se det här som förlorad tid!", "Hmmm, kan du reglerna?", 
		          "Du är ett skämt!", "Ren otur, kanske?", "Skaffa ett liv!", "Min mormor spelar bättre!", "Inte så lätt - tydligen!", "Varför inte lägga av nu?", 
		          "Ditt rekord suger!",
		          "Borde du inte skämmas?", "Inget att skryta om!", "Klicka för att ta bort kort", "Vänd tillbaka korten", "Sparat spel inläst", "Tillåt ändring av fönsterstorlek", "Fönsterstorlek", "mini",
		          "liten", "stor", "full", ""};
   
   /**
    * This holds the current language array and is null until setLang is called, so get throws a
    * NullPointerException before then.
    */
   String[] texts;
 
 // ====================================================================
   public void setLang(int lang) {
  
  	  // Only 0 selects English, and every other value, including negative ones, selects Swedish.
  	  if (lang == 0) 
  		  texts = te;
	  else 
		  texts = ts;  
   }   
   
 // ====================================================================
   public String get(int tnr) {
  
      // There is no range check, so an index outside the array throws
      // ArrayIndexOutOfBoundsException.
      return texts[tnr];
   } 
}
