// An entry of the record history.
final class Record {
   int index;
   int received;
   int sent;
   String type;
   String type2;
   String address;
   String address2;
   String address3;

   /**
    * Hands its arguments on to update, whose parameter order differs, so that each value lands in
    * the field of the same name.
    */
   Record(int index, int received, String type2, String type, String address, String address3, int sent, String address2) {
      this.update(type2, received, index, address, type, address2, address3, (byte)126, sent);
   }

   /**
    * Overwrites every field, so a Record can be refilled in place.
    */
   final void update(String type2, int received, int index, String address, String type, String address2, String address3, byte guard, int sent) {
      this.index = index;
      this.received = received;
      this.sent = sent;
      this.type = type;
      this.type2 = type2;
      this.address = address;
      this.address2 = address2;
      this.address3 = address3;
   }
}
