/*
 * Runs an on-screen input-method keyboard that collects typed codes and offers matching words as
 * candidates. buildLayout turns the rows table into a cached AbsoluteLayout of key buttons, one
 * button showing the pending code and a strip of candidate buttons. The static handleKey sends
 * each pressed key either straight into a VETextBox's <select></select> marker or into inputText.
 * setInputText and updateCandidates only act once buildLayout has created the selection button and
 * the candidate strip, so the layout must be built before typed codes are kept. Candidates come
 * from a code-to-words map read lazily from text assets and filtered by prefix.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VETextBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class CandidateKeyboard {
  public final KeyboardHost owner;
  
  /**
   * Also names the asset folder imes/<layoutName>/mapping from which candidates are loaded.
   */
  public String layoutName = "";
  
  /**
   * Upper bound on the length of inputText; handleKey ignores further special-key presses once it
   * is reached.
   */
  public int maxLength = 1;
  
  /**
   * Keys in this set build up inputText instead of being written straight into the text box.
   */
  public final HashSet<String> specialKeys = new HashSet<>();
  
  /**
   * Each row is a list of cells in the format parsed by buildLayout; the default is one empty row.
   */
  public String[][] rows = new String[][] { new String[0] };
  
  public String inputText = "";
  
  public int selectedIndex = 0;
  
  /**
   * Read from preferences in the constructor, and set to 0 when no preference key is given.
   */
  public int limit = Integer.MAX_VALUE;
  
  /**
   * Set by the first buildLayout call and returned from then on, so later changes to rows do not
   * reach the views.
   */
  public AbsoluteLayout cachedLayout = null;
  
  public Button selectionButton = null;
  
  /**
   * Empty until buildLayout meets a SELECTION_SESSION cell; its length is the number of candidates
   * shown at once.
   */
  public Button[] candidateButtons = new Button[0];
  
  /**
   * Code-to-words map, null until the first lookup; once created it is never reloaded.
   */
  public HashMap<String, Set<String>> mappingCache = null;
  
  public final int unitWidth;
  
  public final int unitHeight;
  
  public final int horizontalGap;
  
  public final int verticalGap;
  
  public final int margin;
  
  public final int keyTextSize;
  
  public final int candidateTextSize;
  
  public CandidateKeyboard(KeyboardHost owner, String layoutName, String prefKey, int defaultLimit, int maxLength, String[] specialKeys, String[][] rows) {
    this.owner = owner;
    this.layoutName = layoutName;
    this.maxLength = maxLength;
    for (String key : specialKeys)
      this.specialKeys.add(key); 
    this.rows = rows;
    // Base sizes differ between display mode 0 and any other mode, then are scaled to the screen;
    // the margin base is the same in both modes.
    this.unitWidth = AppState.screenSize.scaleToWidth((ScreenScaler.getDisplayMode() == 0) ? 105 : 38);
    this.unitHeight = AppState.screenSize.scaleToHeight((ScreenScaler.getDisplayMode() == 0) ? 80 : 70);
    this.horizontalGap = AppState.screenSize.scaleToWidth((ScreenScaler.getDisplayMode() == 0) ? 10 : 5);
    this.verticalGap = AppState.screenSize.scaleToHeight((ScreenScaler.getDisplayMode() == 0) ? 10 : 5);
    this.margin = AppState.screenSize.scaleToHeight((ScreenScaler.getDisplayMode() == 0) ? 100 : 100);
    this.keyTextSize = AppState.screenSize.scaleToMin((ScreenScaler.getDisplayMode() == 0) ? 40 : 14);
    this.candidateTextSize = AppState.screenSize.scaleToMin((ScreenScaler.getDisplayMode() == 0) ? 30 : 12);
    if (prefKey.isEmpty()) {
      this.limit = 0;
    } else {
      // The preference is stored as a string; a null or unparsable value leaves defaultLimit in
      // place.
      String str = Util.getStringPref(prefKey, "" + defaultLimit);
      if (str != null)
        try {
          defaultLimit = Integer.parseInt(str);
        } catch (NumberFormatException numberFormatException) {
          // keep the default limit
        }  
      this.limit = defaultLimit;
    } 
  }
  
  /**
   * Applies one key press to the text box, doing nothing when box is null. The box marks the
   * cursor or selection with <select>...</select>, and each edit is a pattern plus a template that
   * rebuilds the text around a new empty marker.
   */
  public static void handleKey(CandidateKeyboard keyboard, String key, VETextBox box) {
    if (box != null) {
      if (!keyboard.specialKeys.contains(key)) {
        // The first pattern deletes the character before an empty marker; only when the marker is
        // not empty does the second match and clear what it encloses.
        if (key.contentEquals("<<")) {
          box.replaceSelected("^(.*).<select></select>(.*)$", "$1<select></select>$2");
          box.replaceSelected("^(.*)<select>.+</select>(.*)$", "$1<select></select>$2");
        } else if (key.contentEquals("Space")) {
          box.replaceSelected("^(.*)<select>.*</select>(.*)$", "$1 <select></select>$2");
        } else if (key.contentEquals("SELECTION_SESSION")) {
          // Commits the pending code as typed text, then clears it.
          box.replaceSelected("^(.*)<select>.*</select>(.*)$", "$1" + keyboard.inputText + "<select></select>$2");
          keyboard.setInputText("");
        } else {
          // Each character matched by owner.pattern is prefixed with a backslash before it goes
          // into the template that also holds the $1 and $2 group references.
          box.replaceSelected("^(.*)<select>.*</select>(.*)$",
              "$1" + keyboard.owner.pattern.matcher(key).replaceAll("\\\\$0") + "<select></select>$2");
        } 
      } else if (key.contentEquals("<<")) {
        // With no pending code, << edits the box; otherwise it drops the last code character, e.g.
        // "abc" becomes "ab" and the candidates are refreshed.
        if (keyboard.inputText.isEmpty()) {
          box.replaceSelected("^(.*).<select></select>(.*)$", "$1<select></select>$2");
          box.replaceSelected("^(.*)<select>.+</select>(.*)$", "$1<select></select>$2");
        } else {
          String text = keyboard.inputText;
          keyboard.setInputText(text.substring(0, text.length() - 1));
        } 
      } else if (key.contentEquals("Space")) {
        if (keyboard.inputText.isEmpty()) {
          box.replaceSelected("^(.*)<select>.*</select>(.*)$", "$1 <select></select>$2");
        } else {
          // With a pending code, Space picks the first candidate by simulating a click on its
          // button.
          keyboard.candidateButtons[0].performClick();
        } 
      } else if (keyboard.inputText.length() < keyboard.maxLength) {
        keyboard.setInputText(keyboard.inputText + key);
      } 
    } 
  }
  
  /**
   * Builds the keyboard views once and caches them. The root height fits every row: for 4 rows
   * with unitHeight 80 and verticalGap 10, (80 + 10) * 4 + 10 = 370. Cells are placed left to
   * right from horizontalGap, rows top to bottom from verticalGap.
   */
  public final AbsoluteLayout buildLayout() {
    if (this.cachedLayout != null)
      return this.cachedLayout; 
    AbsoluteLayout absoluteLayout = new AbsoluteLayout(App.currentActivity);
    absoluteLayout.setBackgroundColor(-15066598);
    absoluteLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppState.screenSize.screenWidth, (this.unitHeight + this.verticalGap) * this.rows.length + this.verticalGap, 0, 0));
    int y = this.verticalGap;
    for (String[] row : this.rows) {
      int x = this.horizontalGap;
      for (String cell : row) {
        // A cell is either "label" or "span label [colour]"
        String[] parts = cell.split(" ");
        int width;
        String label;
        double span;
        if (parts.length > 1) {
          span = Double.parseDouble(parts[0]);
          // A cell of span n covers n unit keys plus the n - 1 gaps between them, e.g. span 2 with
          // unitWidth 105 and gap 10 gives 10 + 210 = 220, matching two single keys and their gap.
          width = (int)((span - 1.0D) * this.horizontalGap + this.unitWidth * span);
          label = parts[1];
        } else {
          label = parts[0];
          width = this.unitWidth;
          span = 1.0D;
        } 
        // This cell becomes one wide button that shows the pending code; only the last such cell
        // ends up in selectionButton.
        if (label.contentEquals("SELECTED_STRING_SESSION")) {
          // The span is truncated to a whole number of units for the group's width.
          int count = (int)span;
          AbsoluteLayout absoluteLayout1 = new AbsoluteLayout(App.currentActivity);
          absoluteLayout1.setBackgroundColor(-12961222);
          int groupWidth = (count - 1) * this.horizontalGap + this.unitWidth * count;
          absoluteLayout1.setLayoutParams(new AbsoluteLayout.LayoutParams(groupWidth, this.unitHeight, 0, 0));
          this.selectionButton = new Button(App.currentActivity);
          this.selectionButton.setFocusable(false);
          this.selectionButton.setText("");
          this.selectionButton.setLayoutParams(new AbsoluteLayout.LayoutParams(groupWidth, this.unitHeight, 0, 0));
          this.selectionButton.setPadding(0, 0, 0, 0);
          this.selectionButton.setBackgroundColor(-11908534);
          this.selectionButton.setTextSize(0, this.candidateTextSize);
          this.selectionButton.setTypeface(Typeface.DEFAULT);
          this.selectionButton.setTextColor(-1);
          this.selectionButton.setOnClickListener(new ActionClickListener(1, this));
          absoluteLayout1.addView(this.selectionButton, 0);
          absoluteLayout.addView(absoluteLayout1, 0);
          absoluteLayout1.setX(x);
          absoluteLayout1.setY(y);
          absoluteLayout1.setVisibility(0);
        } else if (label.contentEquals("SELECTION_SESSION")) {
          // This cell becomes (int)span candidate buttons side by side, each one unit wide and
          // offset by unit plus gap inside the group; a later such cell replaces candidateButtons.
          int count = (int)span;
          AbsoluteLayout absoluteLayout1 = new AbsoluteLayout(App.currentActivity);
          absoluteLayout1.setBackgroundColor(-12961222);
          absoluteLayout1.setLayoutParams(new AbsoluteLayout.LayoutParams((count - 1) * this.horizontalGap + this.unitWidth * count, this.unitHeight, 0, 0));
          this.candidateButtons = new Button[count];
          for (int index = 0; index < this.candidateButtons.length; index++) {
            Button button = new Button(App.currentActivity);
            button.setFocusable(false);
            button.setText("");
            button.setLayoutParams(new AbsoluteLayout.LayoutParams(this.unitWidth, this.unitHeight, (this.unitWidth + this.horizontalGap) * index, 0));
            button.setPadding(0, 0, 0, 0);
            button.setBackgroundColor(-11908534);
            button.setTextSize(0, this.candidateTextSize);
            button.setTypeface(Typeface.DEFAULT);
            button.setTextColor(-1);
            button.setOnClickListener(new KeyButtonListener(this, button, 1));
            absoluteLayout1.addView(button, 0);
            this.candidateButtons[index] = button;
          } 
          absoluteLayout.addView(absoluteLayout1, 0);
          absoluteLayout1.setX(x);
          absoluteLayout1.setY(y);
          absoluteLayout1.setVisibility(0);
        } else if (!label.contentEquals("null")) {
          Button button = new Button(App.currentActivity);
          button.setFocusable(false);
          button.setText(label);
          button.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.unitHeight, x, y));
          button.setPadding(0, 0, 0, 0);
          // An optional third part picks the background: h and q each have their own colour, and
          // anything else gets the default key colour.
          if (parts.length > 2) {
            if (parts[2].contentEquals("h")) {
              button.setBackgroundColor(-16300957);
            } else if (parts[2].contentEquals("q")) {
              button.setBackgroundColor(-5237992);
            } else {
              button.setBackgroundColor(-10395295);
            } 
          } else {
            button.setBackgroundColor(-10395295);
          } 
          button.setTextSize(0, this.keyTextSize);
          button.setTypeface(null, 1);
          button.setTextColor(-1);
          button.setOnClickListener(new KeyButtonListener(this, button, 0));
          absoluteLayout.addView(button, 0);
        } 
        x += width + this.horizontalGap;
      } 
      y += this.unitHeight + this.verticalGap;
    } 
    this.cachedLayout = absoluteLayout;
    return absoluteLayout;
  }
  
  /**
   * Until buildLayout has created the selection button and at least one candidate button, the new
   * text is not stored at all; after that it is stored and the candidates are refilled from the
   * first one.
   */
  public final void setInputText(String text) {
    if (this.selectionButton != null && this.candidateButtons != null && this.candidateButtons.length != 0) {
      this.inputText = text;
      updateCandidates(0);
    } 
  }
  
  /**
   * Fills the candidate buttons with words whose codes start with inputText, beginning at
   * candidate index start, and shows inputText on the selection button; does nothing before
   * buildLayout has created those buttons.
   */
  public final void updateCandidates(int start) {
    if (this.selectionButton != null && this.candidateButtons != null && this.candidateButtons.length != 0) {
      String[] candidates;
      if (this.inputText.isEmpty()) {
        candidates = new String[0];
      } else {
        TreeMap<String, Set<String>> matches = new TreeMap<>();
        HashMap<String, Set<String>> mapping = this.mappingCache;
        if (mapping == null) {
          // The cache is assigned before the assets are read, so a failed or partial read is kept
          // rather than retried on the next call.
          this.mappingCache = new HashMap<>();
          String separator = File.separator;
          String dir = "imes" + separator + this.layoutName + separator + "mapping";
          String[] files = new String[0];
          try {
            // If listing fails, files stays empty and so does the map.
            files = App.appContext.getAssets().list(dir);
          } catch (IOException e) {
            AppState.logger.logException(2, e);
          } 
          if (files.length > 0) {
            for (String file : files) {
              if (file.endsWith("txt")) {
                try {
                  InputStream stream = App.appContext.getAssets().open(dir + File.separator + file);
                  BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                  while (true) {
                    String line = reader.readLine();
                    if (line == null)
                      break; 
                    // Each line: word,code,code,...
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    // A blank line has no word.
                    if (!tokenizer.hasMoreTokens())
                      continue;
                    // The first field is the word, trimmed; each later field is an untrimmed code
                    // that maps to it, so a word under several codes is found by each and repeats
                    // under one code collapse in its set.
                    String word = tokenizer.nextToken().trim();
                    while (tokenizer.hasMoreTokens()) {
                      String code = tokenizer.nextToken();
                      Set<String> words = this.mappingCache.get(code);
                      if (words == null) {
                        words = new HashSet<>();
                        this.mappingCache.put(code, words);
                      } 
                      words.add(word);
                    } 
                  } 
                  reader.close();
                } catch (IOException e) {
                  AppState.logger.logException(2, e);
                } 
              } 
            } 
          } 
          mapping = this.mappingCache;
        } 
        // Matches go into a TreeMap, so they come out in code order: with inputText "ab", codes
        // "ab" and "abc" match and "b" does not, and the words for "ab" come first. Order within
        // one code's set is not fixed.
        for (String code : mapping.keySet()) {
          if (code.startsWith(this.inputText))
            matches.put(code, mapping.get(code)); 
        } 
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : matches.entrySet())
          list.addAll(entry.getValue()); 
        candidates = list.toArray(new String[0]);
      } 
      // A negative start, or one past the end, restarts paging at the first candidate.
      if (start < 0)
        start = 0; 
      if (start >= candidates.length)
        start = 0; 
      String[] shown = new String[this.candidateButtons.length];
      int count = 0;
      for (; start < candidates.length; start++) {
        String candidate = candidates[start];
        Bitmap bitmap = Util.bitmap;
        boolean renderable;
        // Draw the candidate in a colour derived from its hash and look for that colour,
        // i.e. whether the font can render it at all.
        check: {
          // Util.bitmap, paint and canvas are shared, so drawing and reading back happen under the
          // bitmap's lock.
          synchronized (bitmap) {
            int hash;
            if (candidate == null) {
              hash = 0;
            } else {
              int hashCode = candidate.hashCode();
              // The hash mixes its high 16 bits into the low ones; OR-ing 0xff000000 then makes
              // the test colour fully opaque.
              hash = hashCode ^ hashCode >>> 16;
            } 
            int color = hash | 0xff000000;
            Paint paint = Util.paint;
            paint.setColor(color);
            float ascent = -paint.ascent();
            // Text measuring zero width or height draws nothing and counts as not renderable.
            int width = (int)(paint.measureText(candidate) + 0.5F);
            int height = (int)(paint.descent() + ascent + 0.5F);
            if (width > 0 && height > 0) {
              Util.canvas.drawText(candidate, 0.0F, ascent, paint);
              for (int x = 0; x < Util.bitmap.getWidth(); x++) {
                for (int y = 0; y < Util.bitmap.getHeight(); y++) {
                  // Only an exact pixel match with the test colour counts, and the scan stops at
                  // the first one.
                  if (Util.bitmap.getPixel(x, y) == color) {
                    renderable = true;
                    break check;
                  } 
                } 
              } 
            } 
          } 
          // Reached when no pixel matched or nothing was drawn.
          renderable = false;
        } 
        if (renderable) {
          shown[count] = candidate;
          count++;
          // Stops once every button has a word; unrenderable candidates are skipped and take no
          // slot.
          if (count >= this.candidateButtons.length)
            break; 
          // Runs after the break check, so selectedIndex ends at the candidate index of the last
          // word placed before the strip filled.
          this.selectedIndex = start;
        } 
      } 
      for (int i = 0; i < this.candidateButtons.length; i++) {
        // When there are more candidates than buttons, unrenderable ones included, the last button
        // shows > instead of its word: with 5 buttons and 8 candidates, 4 words and > appear.
        if (i == this.candidateButtons.length - 1 && candidates.length > this.candidateButtons.length) {
          this.candidateButtons[i].setText(">");
          this.candidateButtons[i].setEnabled(true);
        } else {
          this.candidateButtons[i].setText(shown[i]);
          this.candidateButtons[i].setEnabled(true);
        } 
      } 
      this.selectionButton.setText(this.inputText);
    } 
  }
}
