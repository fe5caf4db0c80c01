/*
 * Splits a response ending in ";" into records and reads, from each record, the value of the nth
 * comma-separated field that starts with a given prefix.
 */
package app.speech.recognition;

import java.util.Arrays;

public class ResponseParser {
   private String source = null;
   private String[] parts = null;
   private int count = 0;

   public int getCount() {
      return this.count;
   }

   public void setSource(String res) {
      this.source = res;
      // A source without a trailing ";" sets the count to 0, so getColumn returns null.
      if(!this.source.endsWith(";")) {
         this.count = 0;
      } else {
         this.parts = this.source.split(";");
         this.count = this.parts.length;
      }

   }

   public String[] getColumn(String src, int fieldPos) {
      if(this.count > 0) {
         String[] values = new String[this.count];
         Arrays.fill(values, "");
         int i = 0;

         for(String part : this.parts) {
            int pos = 0;

            // With "a:1,b:2,a:3;", getColumn("a", 1) gives ["3"] and getColumn("b", 0) gives
            // ["2"]. The prefix match also counts "ab:5" for "a", and records with no match keep
            // "".
            for(String field : part.split(",")) {
               if(field.startsWith(src)) {
                  if(fieldPos == pos) {
                     // Drops the prefix and the one character after it.
                     values[i] = field.substring(src.length() + 1);
                     break;
                  }

                  ++pos;
               }
            }

            ++i;
         }

         return values;
      } else {
         return null;
      }
   }

   public String[] getFirstColumn(String recname) {
      return this.getColumn(recname, 0);
   }
}
