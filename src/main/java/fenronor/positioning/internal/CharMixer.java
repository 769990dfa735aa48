package fenronor.positioning.internal;

public final class CharMixer
  {
    // One multiply-with-carry step over a pair of 4-element char arrays
    public static void mixPair(char[] words, char[] carries, int index)
      {
        char temp;
        temp = (char) ((words[index % 4] * 32718 + carries[(index + 2) % 4]) % 65535);
        carries[(index + 3) % 4] = (char) ((words[(index + 3) % 4] * 32718 + carries[(index + 2) % 4]) / 65535);
        words[(index + 3) % 4] = temp;
      }
    
  }
