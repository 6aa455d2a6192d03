final class ModelArchive {
   // The models, one group each.
   static Archive models;
}
