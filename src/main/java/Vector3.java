final class Vector3 {

   int posX;
   int posY;
   int posZ;


   Vector3(Vector3 other) {
      this.posX = other.posX;
      this.posY = other.posY;
      this.posZ = other.posZ;
   }

   public Vector3() {}
}
